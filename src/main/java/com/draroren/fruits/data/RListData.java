/*
 * Immutable holder for one ranking row: an ID, nickname, image URL, overall maximum score and four
 * weekly maxima, filled by RankingSQL.selectDB in the same column order as its query.
 */
package com.draroren.fruits.data;

public class RListData {
	private Long lfbID;
	private String szfbNickname;
	private String szImageURL;
	private Long lMaxScore;
	/**
	 * One field per week; the constructor takes them in the order 1W to 4W, matching columns
	 * maxScore1W to maxScore4W.
	 */
	private Long lMaxScore1W;
	private Long lMaxScore2W;
	private Long lMaxScore3W;
	private Long lMaxScore4W;
	
	public RListData(Long _lfbID, String _szfbNickname, String _szImageURL,
			Long _lMaxScore, Long _lMaxScore1W, Long _lMaxScore2W,
			Long _lMaxScore3W, Long _lMaxScore4W) {
		super();
		this.lfbID = _lfbID;
		this.szfbNickname = _szfbNickname;
		this.szImageURL = _szImageURL;
		this.lMaxScore = _lMaxScore;
		this.lMaxScore1W = _lMaxScore1W;
		this.lMaxScore2W = _lMaxScore2W;
		this.lMaxScore3W = _lMaxScore3W;
		this.lMaxScore4W = _lMaxScore4W;
	}
	

	public Long getlfbID() {return lfbID; }
	public String getszfbNickname() {return szfbNickname; }
	public String getszImageURL() {return szImageURL; }
	public Long getlMaxScore() {return lMaxScore; }
	public Long getlMaxScore1W() {return lMaxScore1W; }
	public Long getlMaxScore2W() {return lMaxScore2W; }
	public Long getlMaxScore3W() {return lMaxScore3W; }
	public Long getlMaxScore4W() {return lMaxScore4W; }
}
