/*
 * Wraps a set of server API calls as form-encoded POST requests sent through a Volley queue owned
 * by each helper, against a base URL read from a string resource. Each public method builds a
 * parameter map and hands it to doPost together with an onCallbackListener. doPost adds the stored
 * token, a device type of "1" and the device model, queues the request, scans the raw reply for
 * the invalid-token code and then passes the body on. The public method parses that body with Gson
 * into a response wrapper and reports to the caller's onRequestHelperListener with status 2 for
 * code 0000, 1 for any other server code and 0 for a network failure. Results go out through
 * onCallback for one entity, onListCallback for a list plus two paging values, or onVoidCallback
 * for a message alone.
 */
package com.alratix.aiyov.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alratix.aiyov.CustomApplication;
import com.alratix.aiyov.R;
import com.alratix.aiyov.bean.CommentDetailEntity;
import com.alratix.aiyov.bean.CommentSubmitEntity;
import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.bean.FriendCommentEntity;
import com.alratix.aiyov.bean.FriendSearchEntity;
import com.alratix.aiyov.bean.HotShopEntity;
import com.alratix.aiyov.bean.MainCommentEntity;
import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.bean.NewInFriendEntity;
import com.alratix.aiyov.bean.NoticeEntity;
import com.alratix.aiyov.bean.ProtocolEntity;
import com.alratix.aiyov.bean.ShopCommentEntity;
import com.alratix.aiyov.bean.ShopSearchEntity;
import com.alratix.aiyov.bean.StoreTagEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RequestHelper {

    /**
     * Every parse branch compares the wrapper's code with this exact string. Any other value,
     * including "0" or "1111", takes the status-1 branch and passes the server's codeMsg to the
     * caller.
     */
    private final String REQUEST_SUCCESSFUL_CODE = "0000";
    /**
     * Kept for the helper's lifetime and used again inside response callbacks, for string
     * resources such as the success tips, so it stays referenced until every queued request
     * completes.
     */
    private Context mContext;
    /**
     * Created once per helper, so each RequestHelper has its own queue and its own Volley dispatch
     * threads. Requests queued on different helpers are not ordered against each other.
     */
    private RequestQueue mQueue;
    /**
     * Endpoint paths all start with "/" and are concatenated to this value unchanged. For example,
     * base + "/user/login" gives the login URL, and a base ending in "/" would produce a double
     * slash.
     */
    private String mApiUrl;
    /**
     * One Gson instance parses every response body this helper receives.
     */
    private Gson mGson;

    /**
     * Creates the queue, reads the base URL and creates the Gson instance immediately, so the
     * helper can send as soon as it is built. Nothing goes over the network until a public method
     * is called.
     */
    public RequestHelper(Context context) {
        mContext = context;
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        if (mApiUrl == null) {
            mApiUrl = mContext.getString(R.string.api_url);
        }
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    /**
     * Build.MODEL is the model string reported by the OS. doPost sends it as deviceName with every
     * request.
     */
    private String getDeviceName() {
        return Build.MODEL;
    }

    private String getToken() {
        // The token is found only if it was stored in the file "data" under the key "Token".
        SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // When no token has been saved, this returns an empty string, and doPost still sends it
        // under "token". A logged-out request therefore carries token with an empty value rather
        // than omitting the key.
        return sp.getString("Token", "");
    }

    /**
     * Writes token, deviceType and deviceName into the caller's map itself, so these three keys
     * overwrite any same-named keys the caller set. The same map object is later returned from
     * getParams as the request body. The outcome is not known when this method returns: the
     * listener hears back later with either the raw body on HTTP success or a message on failure.
     */
    private void doPost(String strApi, final Map<String, String> map, final onCallbackListener listener) {
        map.put("token", getToken());
        map.put("deviceType", "1");
        map.put("deviceName", getDeviceName());
        // Builds a comma-separated list of parameter names. For doLogin it holds account,
        // password, token, deviceType and deviceName, in whatever order the HashMap yields, each
        // followed by a comma.
        String paramsLog = "";
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String, String> entry = it.next();
            // only parameter names are logged, values may hold the token or passwords
            paramsLog += entry.getKey() + ",";
        }
        Log.i("lw", paramsLog);
        // StringRequest hands the body to the listener as a String without interpreting it. JSON
        // parsing is left to each public method's onSuccess.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mApiUrl + strApi,
                new Response.Listener<String>() {
                    // Volley delivers responses on the main thread by default, so this callback
                    // and every listener it reaches run there.
                    @Override
                    public void onResponse(String response) {
                        Log.i("lw", response);
                        try {
                            // a response code of 1111 means the token is no longer valid
                            Pattern regex = Pattern.compile("code\\\"\\:\\\"[1]{4}", Pattern.CASE_INSENSITIVE);
                            Matcher regexMatcher = regex.matcher(response);
                            if (regexMatcher.find()) {
                                // Goes through LocalBroadcastManager, so only receivers registered
                                // with that manager inside this app's process see the action. It
                                // uses the application context from CustomApplication rather than
                                // mContext.
                                Intent intent = new Intent("com.alratix.aiyov.ACTION_TOKEN_INVALID");
                                LocalBroadcastManager.getInstance(CustomApplication.getContext()).sendBroadcast(intent);
                                Log.i("lw", "ACTION_TOKEN_INVALID");
                            }
                        } catch (PatternSyntaxException e) {
                            Log.i("lw", e.getMessage());
                        }
                        // Runs whether or not the token broadcast fired. With code 1111 the
                        // endpoint's own parsing still sees a code other than 0000 and reports
                        // status 1 with the server's codeMsg.
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("lw", error.toString());
                        // Some VolleyError instances carry no message, for example those built
                        // without one. In that case the literal "Error" is passed on, so onError
                        // never receives null or an empty string.
                        String strError = error.getMessage();
                        if (TextUtils.isEmpty(strError)) {
                            strError = "Error";
                        }
                        // Every transport failure ends here, so each public method's status-0
                        // branch receives this string as its message.
                        listener.onError(strError);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body, UTF-8 by default. Every value
                // must be non-null, because Volley's parameter encoding cannot encode a null
                // value.
                return map;
            }
        };
        // Volley's policy arguments are initial timeout, retry count and backoff multiplier: 20
        // 000 ms, zero retries, 1.0. A request that gets no answer within 20 seconds goes straight
        // to the error listener and is never re-sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        // Adding to the queue returns immediately. Volley's threads perform the request and then
        // call one of the two listeners above.
        mQueue.add(stringRequest);
    }

    /**
     * Sends no parameters of its own, only the token, device type and device name that doPost
     * adds. On code 0000 it reports the first protocol entry with an empty message.
     */
    public void getProtocol(final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        doPost("/member/registrationProtocol.do", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken subclass keeps the full generic type
                // ResponseListJson<ProtocolEntity> at runtime. Without it, erasure would leave
                // Gson unable to tell what element type to build for the data list.
                ResponseListJson<ProtocolEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<ProtocolEntity>>() {
                }.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    // Only index 0 of the data list is used, so a successful reply is expected to
                    // contain at least one entry.
                    listener.onCallback(2, "", responseListJson.getDataList().get(0));
                } else {
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * Sends account and password as plain form fields next to the stored token. On success the
     * first MemberEntity comes back with a localized success message. getToken only reads
     * preferences and nothing in this class writes them, so saving any returned token is up to the
     * caller.
     */
    public void doLogin(String strMobile, String LoginPassword, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("account", strMobile);
        map.put("password", LoginPassword);
        doPost("/user/login", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<MemberEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<MemberEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) { // login success
                    listener.onCallback(2, mContext.getString(R.string.tip_login_successful), responseListJson.getDataList().get(0));
                }
                else { // login fail
                    // On a login failure the server's codeMsg becomes the message and the entity
                    // is null, so the caller can show the text directly.
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                // Status 0 marks a transport failure, as opposed to status 1 for a reply the
                // server rejected.
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * Requests one comment by its commentId and reports the first CommentDetailEntity from the
     * data list through onCallback.
     */
    public void getCommentDetail(String commentId, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("commentId", commentId);
        doPost("/comment/detail", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<CommentDetailEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<CommentDetailEntity>>() {
                }.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onCallback(2, "", responseListJson.getDataList().get(0));
                }
                else {
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * Sends no parameters of its own, so the token added by doPost is the only thing identifying
     * the session. When nothing is stored, the server receives token as an empty string.
     */
    public void doAutoLogin(final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        doPost("/user/autoLogin", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<MemberEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<MemberEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) { // login success
                    listener.onCallback(2, "", responseListJson.getDataList().get(0));
                }
                else { // login fail
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * The int type is sent as text, for example 1 becomes "1". Only code and codeMsg matter for
     * this call, so the result is message-only through onVoidCallback.
     */
    public void doGetVerifyCode(String strMobile, int type, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("telephone", strMobile);
        map.put("captchaType", String.valueOf(type));
        doPost("/user/sendCaptcha", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                // The plain ResponseJson wrapper is used because no data list is read from this
                // reply.
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.get_captcha_successful));
                } else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Sends captchaType fixed at "1", unlike doGetVerifyCode, which takes the type from its
     * caller.
     */
    public void doVerifyCode(String strMobile, String strVerifyCode, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("telephone", strMobile);
        map.put("captchaType", "1");
        map.put("captcha", strVerifyCode);
        doPost("/user/checkCaptcha", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.check_captcha_code_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Sends mobile, password, captcha and nickname under the keys account, password, captcha and
     * nickname. On success it returns the first MemberEntity with a localized message, the same
     * shape as doLogin.
     */
    public void doRegister(String strMobile, String strPassword, String strVerifyCode, String strNickname, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("account", strMobile);
        map.put("password", strPassword);
        map.put("captcha", strVerifyCode);
        map.put("nickname", strNickname);
        doPost("/user/register", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<MemberEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<MemberEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onCallback(2, mContext.getString(R.string.register_successful), responseListJson.getDataList().get(0));
                }
                else {
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * The key LoginName is sent with this exact capitalization, and the endpoint path ends in
     * ".do" like getProtocol. The updated member is read from index 0 of the data list.
     */
    public void doModifyMember(String LoginName, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("LoginName", LoginName);
        doPost("/member/modifyMember.do", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<MemberEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<MemberEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onCallback(2, "", responseListJson.getDataList().get(0));
                }
                else {
                    listener.onCallback(1, responseListJson.getCodeMsg(), null);
                }
            }

            @Override
            public void onError(String error) {
                listener.onCallback(0, error, null);
            }
        });
    }

    /**
     * NewPassword and OldPassword are sent with capitalized keys. On success the message is empty,
     * so the caller supplies its own text for status 2.
     */
    public void doModifyPassword(String OldPassword, String NewPassword, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("NewPassword", NewPassword);
        map.put("OldPassword", OldPassword);
        doPost("/member/modifyPassword.do", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, "");
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Besides doPost's fields, only telephone and newPassword are sent; no captcha travels with
     * this call. Success returns a localized reset message.
     */
    public void doFindPassword(String strMobile, String strPassword, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("telephone", strMobile);
        map.put("newPassword", strPassword);
        doPost("/user/findPassword", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.tip_reset_password_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * The feedback text goes under the key content. Success reports an empty message, and failure
     * reports the server's codeMsg.
     */
    public void doFeedback(String Feedback, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("content", Feedback);
        doPost("/aboutMe/addFeedback", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, "");
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * The two trailing onListCallback arguments are always empty strings here, because this
     * reply's getType and other are not read.
     */
    public void getStoreTags(String tagType, String shopType, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("tagType", tagType);
        map.put("shopType", shopType);
        doPost("/tags/getTags", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<StoreTagEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<StoreTagEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    // On a server failure the data list is still forwarded. If the body has no
                    // data list, Gson leaves it null, so the caller receives null.
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Sends all nine arguments exactly as given, each as one string. Several images or tags must
     * already be joined into the single img, attributeTags or deviceTags string.
     */
    public void doAddComment(String shopId, String score, String commentGoodType, String commentGood, String commentBadType, String commentBad, String img, String attributeTags, String deviceTags, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("shopId", shopId);
        map.put("score", score);
        map.put("commentGoodType", commentGoodType);
        map.put("commentGood", commentGood);
        map.put("commentBadType", commentBadType);
        map.put("commentBad", commentBad);
        map.put("img", img);
        map.put("attributeTags", attributeTags);
        map.put("deviceTags", deviceTags);
        doPost("/comment/add", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                // Reports the whole CommentSubmitEntity list through onListCallback rather than a
                // single entity through onCallback.
                ResponseListJson<CommentSubmitEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<CommentSubmitEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Sends the four paging values getNum, getType, nowId and other. The reply's own getType and
     * other are passed back next to the list, whereas the non-paged list calls pass empty strings.
     */
    public void getMainCommentList(String getNum, String getType, String nowId, String other, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("getNum", getNum);
        map.put("getType", getType);
        map.put("nowId", nowId);
        map.put("other", other);
        doPost("/comment/getList", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<MainCommentEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<MainCommentEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
                else {
                    // The failure branch forwards the reply's list and paging values too, so the
                    // caller sees whatever the server returned alongside codeMsg.
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
            }

            @Override
            public void onError(String error) {
                // On a transport failure there is no reply to read, so both paging values are
                // empty strings and the list is null.
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * On success the message passed on is the server's codeMsg, not a local string resource. Both
     * branches therefore deliver server text.
     */
    public void doDeleteNotice(String msgId, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("msgId", msgId);
        doPost("/message/deleteMsg", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, responseJson.getCodeMsg());
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Sends both shopId and commentId. The success message comes from the string resource
     * add_comment_successful.
     */
    public void doLike(String shopId, String commentId, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("shopId", shopId);
        map.put("commentId", commentId);
        doPost("/comment/like", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.add_comment_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Adds userId, queryType and friendFlag to the same four paging values as the main list. The
     * reply's getType and other are forwarded on both server branches.
     */
    public void getFriendCommentList(String getNum, String getType, String nowId, String other, String userId, String queryType, String friendFlag, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("getNum", getNum);
        map.put("getType", getType);
        map.put("nowId", nowId);
        map.put("other", other);
        map.put("userId", userId);
        map.put("queryType", queryType);
        map.put("friendFlag", friendFlag);
        doPost("/friendComment/getList", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<FriendCommentEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<FriendCommentEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Takes the same paging inputs as the other comment lists plus scopeType and shopId. nowId and
     * getType must be non-null, because equals is called on both before anything is sent.
     */
    public void getShopCommentList(String getNum, String getType, String nowId, String other, String scopeType, String shopId, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("getNum", getNum);
        map.put("getType", getType);
        map.put("nowId", nowId);
        map.put("other", other);
        map.put("shopId", shopId);
        map.put("scopeType", scopeType);
        // Returns before any request unless nowId is non-empty or getType is "2", and in that case
        // no callback is ever made. For example, getType "1" with nowId "" sends nothing, while
        // getType "2" with nowId "" still posts.
        if (nowId.equals("") && !getType.equals("2")) {
            return;
        }
        doPost("/shopComment/getList", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<ShopCommentEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<ShopCommentEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Sends only doPost's fields and reports the ContactEntity list with empty paging values.
     */
    public void getFriendList(final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        doPost("/friend/getFriends", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<ContactEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<ContactEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * The invite text goes under the key msg and the invited people under
     * invitedPersonInformation, both as single strings. Success returns the localized
     * send_successful message.
     */
    public void doInviteComment(String inviteInfo, String shopId, String persons, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", inviteInfo);
        map.put("shopId", shopId);
        map.put("invitedPersonInformation", persons);
        doPost("/message/inviteFriendWriteComment", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.send_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Same request shape as doInviteComment, but it carries commentId instead of shopId and posts
     * to the like-invite endpoint.
     */
    public void doInviteLike(String inviteInfo, String commentId, String persons, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", inviteInfo);
        map.put("commentId", commentId);
        map.put("invitedPersonInformation", persons);
        doPost("/message/inviteFriendLike", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.send_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Paged like getMainCommentList: it sends getNum, getType, nowId and other, and hands back
     * NoticeEntity items with the reply's getType and other.
     */
    public void getNoticeList(String getNum, String getType, String nowId, String other, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("getNum", getNum);
        map.put("getType", getType);
        map.put("nowId", nowId);
        map.put("other", other);
        doPost("/message/getMessages", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<NoticeEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<NoticeEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), responseListJson.getGetType(), responseListJson.getOther());
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Takes no caller input. The HotShopEntity list goes back with empty paging values on both
     * server branches.
     */
    public void getHotShops(final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        doPost("/shop/getHotShop", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<HotShopEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<HotShopEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * Takes no caller input and reports the NewInFriendEntity list, with a null list on transport
     * failure.
     */
    public void getNewInFriends(final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        doPost("/friend/getRecentlyJoinedFriends", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<NewInFriendEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<NewInFriendEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * The search text is sent under the key shopName. Matching happens on the server, and the
     * ShopSearchEntity list comes back unchanged.
     */
    public void getSearchShop(String strKey, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("shopName", strKey);
        doPost("/shop/searchShop", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<ShopSearchEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<ShopSearchEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * The search text is sent under the key nickname, and the FriendSearchEntity list is reported
     * as received.
     */
    public void getSearchFriend(String strKey, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", strKey);
        doPost("/friend/searchFriend", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseListJson<FriendSearchEntity> responseListJson = mGson.fromJson(response, new TypeToken<ResponseListJson<FriendSearchEntity>>() {}.getType());
                if (responseListJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onListCallback(2, "", responseListJson.getDataList(), "", "");
                }
                else {
                    listener.onListCallback(1, responseListJson.getCodeMsg(), responseListJson.getDataList(), "", "");
                }
            }

            @Override
            public void onError(String error) {
                listener.onListCallback(0, error, null, "", "");
            }
        });
    }

    /**
     * The contacts string goes under the key accounts in one field. Any joining of several numbers
     * into that string is done by the caller.
     */
    public void doUploadContacts(String contacts, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("accounts", contacts);
        doPost("/friend/checkAndAddFriend", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.send_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * Sends friendNames and phoneNumbers as two separate strings. Success returns the localized
     * invite_successful message.
     */
    public void doInviteFriendJoin(String friendNames, String phoneNumbers, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("friendNames", friendNames);
        map.put("phoneNumbers", phoneNumbers);
        doPost("/message/inviteFriendJoin", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, mContext.getString(R.string.invite_successful));
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * On success the message is the server's codeMsg, as in doDeleteNotice, rather than a local
     * string.
     */
    public void doModifyNickname(String nickname, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        doPost("/user/modifyNickname", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, responseJson.getCodeMsg());
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * The avatar value is sent under the key "avartar" to "/user/modifyAvartar", spelled exactly
     * as written. Success returns the server's codeMsg.
     */
    public void doModifyAvatar(String strAvatar, final onRequestHelperListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("avartar", strAvatar);
        doPost("/user/modifyAvartar", map, new onCallbackListener() {
            @Override
            public void onSuccess(String response) {
                ResponseJson responseJson = mGson.fromJson(response, new TypeToken<ResponseJson>() {}.getType());
                if (responseJson.getCode().equals(REQUEST_SUCCESSFUL_CODE)) {
                    listener.onVoidCallback(2, responseJson.getCodeMsg());
                }
                else {
                    listener.onVoidCallback(1, responseJson.getCodeMsg());
                }
            }

            @Override
            public void onError(String error) {
                listener.onVoidCallback(0, error);
            }
        });
    }

    /**
     * doPost calls onSuccess with the raw body for any HTTP success, including replies whose code
     * is not 0000. It calls onError with a non-empty message on a transport failure. Each public
     * method turns these two calls into the status 2, 1 or 0 it reports.
     */
    public interface onCallbackListener {
        public void onSuccess(String ret);
        public void onError(String error);
    }
}
