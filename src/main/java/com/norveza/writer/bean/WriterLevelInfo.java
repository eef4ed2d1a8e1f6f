/*
 * Carries a writer's level and progress figures together with upgrade and failure texts and a
 * reward list, exposed through plain accessors with no validation.
 */
package com.norveza.writer.bean;

import java.util.ArrayList;

public class WriterLevelInfo {

	private int chapterNum;

	private int wordNum;

	private String failureInfo;

	private int score;

	private int level;

	private int likeNum;

	private int commentNum;

	private String upgradeInfo;

	/**
	 * Starts as an empty list, so getRewardList returns a usable list until setRewardList replaces
	 * it, possibly with null.
	 */
	private ArrayList<ApplyText> rewardList = new ArrayList<ApplyText>();

	public int getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public int getWordNum() {
		return wordNum;
	}

	public void setWordNum(int wordNum) {
		this.wordNum = wordNum;
	}

	public String getFailureInfo() {
		return failureInfo;
	}

	public void setFailureInfo(String failureInfo) {
		this.failureInfo = failureInfo;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	/**
	 * Returns the stored list itself, so callers that add to it change this object's rewards.
	 */
	public ArrayList<ApplyText> getRewardList() {
		return rewardList;
	}

	/**
	 * Keeps the caller's list reference rather than copying its contents.
	 */
	public void setRewardList(ArrayList<ApplyText> list) {
		this.rewardList = list;
	}
}
