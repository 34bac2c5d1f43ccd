package com.zalrera.yp.model.queries;

import android.content.Context;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;

/**
 * A vote on a business image: score is 1 (up), -1 (down) or 0 (vote withdrawn). The user's uid is
 * sent with the phone stats.
 */
public class BusinessImageVotingQuery extends YPQuery
{
	private String imageId;
	private int score;

	@Override
	public String getUrlString(Context ctx)
	{
		return HitPoint.BUSINESS_IMAGE_VOTING.getUrl() + "image_id=" + imageId + "&score=" + score + Directory.getStats(ctx).getUrlParams(ctx, true);
	}

	public String getImageId()
	{
		return imageId;
	}

	public void setImageId(String imageId)
	{
		this.imageId = imageId;
	}

	public void setScore(int score)
	{
		this.score = score;
	}
}
