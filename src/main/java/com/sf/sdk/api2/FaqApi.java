/*
 * Fetches the public FAQ tree with a GET through ApiRequest and converts it into TreeNode objects.
 * fetchFaqs walks the top-level "data" array, and parseFaqItem recurses into each item's "sub"
 * array. The returned list therefore mirrors the JSON nesting to any depth.
 */
package com.sf.sdk.api2;

import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.TreeNode;
import com.sf.sdk.api.ApiRequest;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ
 */
public class FaqApi {

    public static void fetchFaqs(final DataCallback<List<TreeNode>> callback) {
        ApiRequest request = new ApiRequest.Builder("/ticket/v1/getPublicFaqConfig.api", 3).build();
        request.get(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    List<TreeNode> list = new ArrayList<>();
                    JSONArray jsonArray = data.optJSONArray("data");
                    // A missing or empty array is not an error; the caller gets an empty list
                    // through onSuccess.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            list.add(parseFaqItem(json));
                        }
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    Logger2.error("SFSDK", "Query questions failed." + " response parse failed with exception.", e);
                    // Any malformed element fails the whole list with -4, and no partial list is
                    // delivered.
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    private static TreeNode parseFaqItem(JSONObject faqJson) throws JSONException {
        TreeNode node = new TreeNode();
        // The JSON "name" becomes the node id and "desc" its display name; optString yields an
        // empty string when a key is absent.
        node.setId(faqJson.optString("name"));
        node.setName(faqJson.optString("desc"));

        JSONArray subs = faqJson.optJSONArray("sub");
        // For a leaf, setChildren is never called, so the node keeps whatever children value
        // TreeNode starts with.
        if (subs != null && subs.length() > 0) {
            List<TreeNode> children = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                TreeNode child = parseFaqItem(sub);
                children.add(child);
            }
            node.setChildren(children);
        }

        return node;
    }
}
