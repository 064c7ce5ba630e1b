/*
 * Turns a user's feedback choices on an ad into a GET request. It takes the ad's feedback link,
 * appends the chosen items as one URL-encoded list and sends the result. An empty URL is dropped
 * before sending.
 */
package com.netease.newad.monitor;

import android.text.TextUtils;

import com.netease.newad.bo.AdFeedbackItem;
import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.RelatedActionLink;
import com.netease.newad.device.RequestHelper;
import com.netease.newad.request.ParamRequestTask;

import java.util.List;

public class FeedbackMonitor extends ParamRequestTask {

	public void sendUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		this.baseUrl = baseUrl;
		useGetUrl = true;
		start(null);
	}
	
	public void sendFeedback(AdItem item, List<AdFeedbackItem> feedback) throws Exception {
		sendUrl(buildFeedbackUrl(item, feedback));
	}
	
	private String buildFeedbackUrl(AdItem item,List<AdFeedbackItem> feedback) throws Exception {
		String url = "";
		
		// The first related link whose type is "feedback" gives the base URL. If none matches, the
		// URL stays "" and nothing is sent.
		List<RelatedActionLink> items=item.getRelatedActionLinks();
		for(int j=0;j<items.size();j++){
			RelatedActionLink relatedActionLink = items.get(j);
			if (relatedActionLink.getType().equals("feedback")) {
				url = relatedActionLink.getUrl();
				break;
			}
		}
		
		// With a null or empty feedback list, the bare feedback link is still returned and sent.
		if (!TextUtils.isEmpty(url) && feedback != null && feedback.size() > 0) {
			String feedbackStr = "";
			for (int i = 0; i < feedback.size(); i++) {
				AdFeedbackItem feedbackItem = feedback.get(i);
				String fbItem = feedbackItem.getFeedbackItemName() + "/" + feedbackItem.getFeedbackItemId();
				if (i == feedback.size() - 1) {
					feedbackStr += fbItem;
				} else {
					// Items are joined as name/id pairs separated by three underscores. For
					// example, names A and B with ids 1 and 2 give A/1___B/2 before encoding.
					feedbackStr += fbItem + "___";
				}
			}
			feedbackStr = RequestHelper.urlEncode(feedbackStr);
			// The list is always joined with &, whether or not the feedback link already contains
			// a ?.
			url += "&feedbackList=" + feedbackStr;
			
		}
		return url;
	}
}
