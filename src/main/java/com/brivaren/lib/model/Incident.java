/*
 * Holds one incident's match reference, type, info, player and playerOut, minute and team, each
 * reachable through a getter and setter. compareTo lets lists of incidents be sorted by minute.
 */
package com.brivaren.lib.model;

public class Incident implements Comparable<Incident> {

	private Integer matchRef;
	private String type;
	private String info;
	private String player;
	private String playerOut;
	private Integer minute;
	private Integer team;

	public Incident() {

	}

	public Incident(Integer matchRef, String type, String info, String player, String playerOut, Integer minute, Integer team) {
		this.matchRef = matchRef;
		this.type = type;
		this.info = info;
		this.player = player;
		this.playerOut = playerOut;
		this.minute = minute;
		this.team = team;
		
	}

	public Integer getMatchRef() {
		return matchRef;
	}

	public void setMatchRef(Integer matchRef) {
		this.matchRef = matchRef;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public String getPlayerOut() {
		return playerOut;
	}

	public void setPlayerOut(String playerOut) {
		this.playerOut = playerOut;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}
	
	public Integer getTeam() {
		return team;
	}

	public void setTeam(Integer team) {
		this.team = team;
	}

	@Override
	public int compareTo(Incident c) {
		// An incident at minute 30 compared with one at minute 75 returns -1, so sorting puts
		// earlier minutes first. When exactly one side has a null minute, unboxing it throws
		// NullPointerException.
		if (this.minute == c.getMinute())
			return 0;
		else if (this.minute > c.getMinute())
			return 1;
		else
			return -1;
	}
	
}
