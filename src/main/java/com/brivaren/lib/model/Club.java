/*
 * Holds one club's id, name and logo, plus a checked flag that the constructor sets when the id
 * appears among the given account club ids.
 */
package com.brivaren.lib.model;

public class Club {

	private int id;
	private String club;
	private String logo;
	private Boolean checked;
	
	public Club(int id, String club, String logo, String[] account_clubs) {
		this.id = id;
		this.club = club;
		this.logo = logo;
		this.checked = false;
		
		// A null array leaves checked false and empty entries are skipped. For id 7 and {"", "12",
		// "7"}, the loop stops at "7" with checked true. A non-numeric entry throws
		// NumberFormatException.
		if(account_clubs != null)
		{
			for(String c : account_clubs)
			{
				if(!c.equals(""))
				{
					if(Integer.valueOf(c) == id)
					{
						this.checked = true;
						break;
					}
				}
			}
			
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
