/*
 * Key object whose equality and hash code use only the key string; the tag is extra data that both
 * ignore, so keys that differ only in tag are equal.
 */
package net.ixvelix.webdisk.models;

public class ItemKey
{
	private String key = "";
	private String tag = "";

	public ItemKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getTag()
	{
		return tag;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean equals = false;

		if (o != null && o instanceof ItemKey)
		{
			ItemKey that = (ItemKey)o;
			equals = this.key.equals(that.getKey());
		}

		return equals;
	}

	@Override
	public int hashCode()
	{
		return key == null ? 0 : key.hashCode();
	}
}
