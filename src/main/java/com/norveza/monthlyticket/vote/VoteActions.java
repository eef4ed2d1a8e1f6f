package com.norveza.monthlyticket.vote;

import com.norveza.monthlyticket.vote.rank.VoteRankData;

/**
 * What the month-ticket vote dialog asks of its controller: vote (or reward when short of
 * tickets), and hear that a reward was cancelled or failed.
 */
public interface VoteActions {

    void startVote(VoteRankData info);

    void onRewardCancelled();

    void onRewardFailed();
}
