/*
 * Merges several adapters into one list and puts a header row, whose caption comes from
 * headerAdapter, before each section. Each section takes up its adapter's count plus one position.
 * getItem, getItemViewType and getView walk the sections in insertion order and subtract each
 * section's size until the position falls inside one. View types are renumbered so that headers
 * use 0 and each section's types follow those of earlier sections.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import net.ixvelix.webdisk.R;

public class SectionedAdapter extends BaseAdapter 
{
  public final ArrayAdapter headerAdapter;
  
  // Section captions mapped to their adapters, in insertion order
  public final Map sections = new LinkedHashMap();
  
  public final static int VIEW_TYPE_HEADER = 0;
  
  public SectionedAdapter(Context a_Context)
  {
    headerAdapter = new ArrayAdapter(a_Context, R.layout.list_header_row);
  }

  /**
   * A repeated caption replaces the earlier adapter in sections and keeps its original place, yet
   * headerAdapter still gains a second entry.
   */
  public void addSection(String a_Caption, Adapter a_Adapter)
  {
    headerAdapter.add(a_Caption);
    sections.put( a_Caption, a_Adapter);
  }
  
  
  public boolean hasSectionHeaders()
  {
    return false;
  }


  
  @Override public int getCount()
  {
    // total together all sections, plus one for each section header
    int total = 0;
    for (Object a_Adapter : sections.values())
    {
      total += ((Adapter)a_Adapter).getCount() + 1;
    }
    return total;
  }
  
  
  @Override public Object getItem(int a_Position)
  {
    for (Object a_section : sections.keySet())
    {
      Adapter a_Adapter = (Adapter) sections.get(a_section);
      // Example: sections of 3 and 2 items have sizes 4 and 3; position 5 minus 4 is 1, which is
      // item 0 of the second section.
      int size = a_Adapter.getCount() + 1;
      
      // check if position inside this section
      if (a_Position == 0) 
      {
        return a_section;
      }
      else if (a_Position < size) 
      {
        return a_Adapter.getItem(a_Position-1);
      }
      
      // otherwise jump into next section
      a_Position -= size;
    }
    // Positions past the last section return null.
    return null;
  }
  
  
  @Override public long getItemId(int a_Position) 
  {
    return a_Position;
  }
      
  
  @Override public int getItemViewType(int a_Position)
  {
    // The offset starts after the header type; e.g. a first section with 2 view types maps them to
    // 1 and 2, and the next section's types start at 3.
    int typeOffset = VIEW_TYPE_HEADER+1;

    for (Object a_Section : sections.keySet())
    {
      Adapter a_Adapter = (Adapter) sections.get(a_Section);
      int size = a_Adapter.getCount() + 1;
      
      // check if position is inside this section
      if (a_Position == 0) 
        return VIEW_TYPE_HEADER;
      else if (a_Position < size) 
        return typeOffset + a_Adapter.getItemViewType(a_Position-1);
      
      // otherwise jump into next section
      a_Position -= size;
      typeOffset += a_Adapter.getViewTypeCount();
    }
    return -1;
  }
  
      
  

  @Override public View getView(int a_Position, View a_ConvertView, ViewGroup a_Parent)
  {
    // Counts the sections passed, which matches the caption's index in headerAdapter.
    int sectionnum = 0;
    for (Object a_Section : sections.keySet()) 
    {
      Adapter a_Adapter = (Adapter) sections.get(a_Section);
      int size = a_Adapter.getCount() + 1;

      // check if position is inside this section
      if (a_Position == 0) 
        return headerAdapter.getView(sectionnum, a_ConvertView, a_Parent);
      else if (a_Position < size) 
        return a_Adapter.getView(a_Position-1, a_ConvertView, a_Parent);
      
      // otherwise jump into next section
      a_Position -= size;
      
      sectionnum++;
    }
    return null;
  }
  
      
      
  // Used for recycle, etc...
  @Override public int getViewTypeCount() 
  {
    int totalcount = VIEW_TYPE_HEADER+1; 
    
    for (Object a_Section : sections.values())
    {
      Adapter a_Adapter = (Adapter) a_Section;
      totalcount += a_Adapter.getViewTypeCount();
    }
    return totalcount;
  }
  
  
  @Override public boolean isEnabled(int a_Position)
  {
    // Header rows report as disabled, so they cannot be clicked or selected.
    return (getItemViewType(a_Position) != VIEW_TYPE_HEADER);
  }

}
