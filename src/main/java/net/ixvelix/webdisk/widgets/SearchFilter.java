/*
 * Case-insensitive substring filter for SearchItemAdapter. performFiltering scans the adapter's
 * allItems on the filter's worker thread and returns the matches in a new list. publishResults
 * then copies them into filteredItems and, when there is at least one match, replaces the
 * adapter's displayed rows and notifies the list. A null prefix yields empty results, which leave
 * the adapter unchanged.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.Filter;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.FSItem;

class SearchFilter extends Filter
{
  final SearchItemAdapter adapter;
  
  SearchFilter(SearchItemAdapter a_Adapter)
  {
    super();
    adapter = a_Adapter;
  }
  
  public String getItemName(Object result)
  {
    return ((FSItem)result).getName();
  }
  
  @Override
  public CharSequence convertResultToString(Object resultValue)
  {
    return getItemName(resultValue);
  }


  @Override
  protected FilterResults performFiltering(CharSequence prefix)
  {
    FilterResults results = null;

    if (prefix != null)
    {
      // Runs on the Filter's worker thread and builds a new list. An empty prefix
      // matches every item.
      ArrayList<FSItem> matches = new ArrayList<FSItem>();
      // Both sides are lower-cased, so the prefix "Doc" matches an item named "mydocs.txt".
      String patternStr = prefix.toString().toLowerCase();

      for (FSItem item : adapter.allItems)
      {
        if (item.getName().toLowerCase().contains(patternStr))
        {
          matches.add(item);
        }
      }

      results = new FilterResults();
      // values is a list owned by this run; the adapter's list is updated in publishResults.
      results.values = matches;
      results.count = matches.size();

    }
    else
    {
      results = new FilterResults();
    }
    return results;
  }

  @Override
  protected void publishResults(CharSequence filterText, FilterResults results)
  {
    synchronized (adapter.filter)
    {
      ArrayList<FSItem> filteredResults = (ArrayList<FSItem>) results.values;

      if (filteredResults != null)
      {
        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(filteredResults);
      }

      // With zero matches the displayed rows stay as they were, although filteredItems has just
      // been emptied.
      if ((results != null) && (results.count > 0))
      {
        synchronized (this)
        {
          adapter.clear();

          for (FSItem item : filteredResults)
          {
            adapter.add(item);
          }
        }
        adapter.notifyDataSetChanged();
      }
    }
  }

}
