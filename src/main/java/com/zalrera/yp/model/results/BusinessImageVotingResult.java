package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.queries.BusinessImageVotingQuery;

/**
 * The server's answer to an image vote: the user's score now recorded for the image.
 */
public class BusinessImageVotingResult extends YPResult<BusinessImageVotingQuery>
{
	private int score;
	private String uid;
	private String url;
	private boolean success;

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}
}
