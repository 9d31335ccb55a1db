package com.oblazo.android.push.callbacks;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the topics of the device, {"topics": [...]} in the reply.
 */
public abstract class TopicsCallback extends BaseCallback {

    @Override
    public void onSuccess(JSONObject json) {
        JSONArray array = json.optJSONArray("topics");
        // A reply without a "topics" array gives an empty array, never null: {} gives 0 topics.
        Topic[] topics = new Topic[array != null ? array.length() : 0];
        for (int i = 0; i < topics.length; i++) {
            // Topics keep the order the server sent them in.
            topics[i] = new Topic(array.optJSONObject(i));
        }
        onSuccess(topics);
    }

    /**
     * @param topics Every topic with its subscription state.
     */
    public abstract void onSuccess(Topic[] topics);
}
