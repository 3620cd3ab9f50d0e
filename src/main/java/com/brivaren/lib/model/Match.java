/*
 * Carries one match's fields exactly as passed to the constructor, each exposed through a getter
 * and setter. The constructor takes homeTeamID and awayTeamID before nbButClubDomicile and
 * nbButClubExterieur, the reverse of the field order, so callers must follow the parameter list
 * and not the field layout. compareTo orders matches by their competition string.
 */
package com.brivaren.lib.model;

import java.util.Date;

public class Match implements Comparable<Match> {

	private Integer ref;
	private String journee;
	private Date date;
	private String dateDay;
	private String clubDomicile;
	private String clubExterieur;
	private Integer nbButClubDomicile;
	private Integer nbButClubExterieur;
	private Integer homeTeamID;
	private Integer awayTeamID;
	private Date dateMatchReporte;
	private String tv;
	private String competition;
	private String status;
	private String minutes;

	/**
	 * Stores every argument as given without checks, so any field may be null.
	 */
	public Match(Integer ref, String journee, Date date, String dateDay, String clubDomicile, String clubExterieur, Integer homeTeamID,
			Integer awayTeamID, Integer nbButClubDomicile, Integer nbButClubExterieur, Date dateMatchReporte, String tv, String competition, String status,
			String minutes) {
		this.ref = ref;
		this.journee = journee;
		this.date = date;
		this.dateDay = dateDay;
		this.clubDomicile = clubDomicile;
		this.clubExterieur = clubExterieur;
		this.nbButClubDomicile = nbButClubDomicile;
		this.nbButClubExterieur = nbButClubExterieur;
		this.homeTeamID = homeTeamID;
		this.awayTeamID = awayTeamID;
		this.dateMatchReporte = dateMatchReporte;
		this.tv = tv;
		this.competition = competition;
		this.status = status;
		this.minutes = minutes;
	}

	public Integer getRef() {
		return ref;
	}

	public void setRef(Integer ref) {
		this.ref = ref;
	}

	public String getJournee() {
		return journee;
	}

	public void setJournee(String journee) {
		this.journee = journee;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getClubDomicile() {
		return clubDomicile;
	}

	public void setClubDomicile(String clubDomicile) {
		this.clubDomicile = clubDomicile;
	}

	public String getClubExterieur() {
		return clubExterieur;
	}

	public void setClubExterieur(String clubExterieur) {
		this.clubExterieur = clubExterieur;
	}

	public Integer getNbButClubDomicile() {
		return nbButClubDomicile;
	}

	public void setNbButClubDomicile(Integer nbButClubDomicile) {
		this.nbButClubDomicile = nbButClubDomicile;
	}

	public Integer getNbButClubExterieur() {
		return nbButClubExterieur;
	}

	public void setNbButClubExterieur(Integer nbButClubExterieur) {
		this.nbButClubExterieur = nbButClubExterieur;
	}

	public Date getDateMatchReporte() {
		return dateMatchReporte;
	}

	public void setDateMatchReporte(Date dateMatchReporte) {
		this.dateMatchReporte = dateMatchReporte;
	}

	public String getTv() {
		return tv;
	}

	public void setTv(String tv) {
		this.tv = tv;
	}

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public String getDateDay() {
		return dateDay;
	}

	public void setDateDay(String dateDay) {
		this.dateDay = dateDay;
	}

	public Integer getHomeTeamID() {
		return homeTeamID;
	}

	public void setHomeTeamID(Integer homeTeamID) {
		this.homeTeamID = homeTeamID;
	}

	public Integer getAwayTeamID() {
		return awayTeamID;
	}

	public void setAwayTeamID(Integer awayTeamID) {
		this.awayTeamID = awayTeamID;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	@Override
	public int compareTo(Match c) {
		try {
			// Compares competition strings lexicographically, so "Coupe" sorts before "Ligue". A
			// null competition on this match, or on the other one, raises an exception that the
			// catch turns into 0, so such matches compare as equal.
			return this.competition.compareTo(c.getCompetition());
		} catch (Exception e) {
			return 0;
		}
	}

}
