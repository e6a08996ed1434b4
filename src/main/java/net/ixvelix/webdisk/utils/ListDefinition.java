/*
 * Numbering state for one list, held as eleven slots of per-level counters and level types, with
 * levels above 6 folded onto 6. setFormat or setLevelType set each level's type and setStart sets
 * its counter. getMarker turns a level into an HTML marker span, advances that level's counter and
 * resets every deeper level. copy and clone duplicate both arrays, so a copy counts independently.
 */
package net.ixvelix.webdisk.utils;

class ListDefinition {
	final DocxToHtmlConverter owner;
	protected String numId;
	protected int[] counters;
	protected int[] levelTypes;

	public ListDefinition(DocxToHtmlConverter parser, String nId) {
		this.owner = parser;
		this.numId = null;
		// Counters start at 1, so a letter level used before any shallower marker has reset it
		// shows "b" first.
		this.counters = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		this.levelTypes = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		this.numId = nId;
	}

	private String letterFor(int index) {
		String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
		// Index 0 gives "a", and any index of 26 or more falls back to "a".
		if (index < letters.length)
			return letters[index];

		return "a";
	}

	public String getAbstractId() {
		return this.numId;
	}

	/**
	 * Decimal levels 0 to 2 show the dotted path, so parent item 2 and sub-item 3 at level 1 give "2.3";
	 * decimal levels 3 to 6 return null.
	 */
	public String getMarker(int lvl) {
		if (lvl > 6)
			lvl = 6;

		String result = null;
		if (numId.equals("7")) {

		}

		if (this.levelTypes[lvl] == 0) {

			switch (lvl) {
			case 0:
				result = String.format("<span class=\"bullet\">%d.</span>", this.counters[0]);
				this.counters[0]++;
				break;
			case 1:
				// counters[0] was already advanced by the parent's marker, so subtracting one
				// shows the parent's number.
				result = String.format("<span class=\"bullet lvl1\">%d.%d</span>", this.counters[0] - 1, this.counters[1]);
				this.counters[1]++;
				break;
			case 2:
				result = String.format("<span class=\"bullet lvl2\">%d.%d.%d</span>", this.counters[0] - 1, this.counters[1] - 1, this.counters[2]);
				this.counters[2]++;
				break;
			}
		}
		
		else if (this.levelTypes[lvl] == 1) {
			// The letter counter is a zero-based index: 0 gives "a." and 2 gives "c.".
			result = String.format("<span class=\"bullet lvl%d\">%s.</span>", lvl, letterFor(this.counters[lvl]));
			this.counters[lvl]++;
		} else {
			result = "<span class=\"bullet\">*</span>";
		}

		// now reset all futher lvl counters to their first value
		for (int i = (lvl + 1); i < this.levelTypes.length; i++) {
			// Letter levels reset to index 0, which is "a", and all other levels reset to 1.
			this.counters[i] = (this.levelTypes[i] == 1) ? 0 : 1;
		}

		return result;
	}

	public ListDefinition copy() {
		ListDefinition newDef = new ListDefinition(this.owner, this.numId);
		// The arrays are cloned so that counting in the copy does not advance this definition.
		newDef.counters = this.counters.clone();
		newDef.levelTypes = this.levelTypes.clone();
		return newDef;
	}

	public void setLevelType(int level, int type) {
		int lvl = level;
		if (lvl > 6)
			lvl = 6;

		this.levelTypes[lvl] = type;
	}

	/**
	 * decimal maps to 0, lowerLetter to 1 and lowerRoman to 2, which getMarker shows as a bullet;
	 * unknown formats are treated as decimal.
	 */
	public void setFormat(int lvl, String format) {
		int level = lvl;
		if (level > 6)
			level = 6;

		if (format.equals("decimal")) {
			this.levelTypes[level] = 0;
		} else if (format.equals("lowerLetter")) {
			this.levelTypes[level] = 1;
		} else if (format.equals("lowerRoman")) {
			this.levelTypes[level] = 2;
		} else {
			// default is decimal
			this.levelTypes[level] = 0;
		}
	}

	public void setNumId(String nId) {
		this.numId = nId;
	}

	public void setStart(int level, int counter) {
		int lvl = level;
		if (lvl > 6)
			lvl = 6;

		// For a letter level the value is used as the letter index, so 1 gives "b".
		this.counters[lvl] = counter;
	}

	@Override
	public Object clone()
	{
		return copy();
	}
}
