/*
 * Wraps the dictionary service's POST endpoints for favourites, like and comment history, user
 * settings and content shared with the user as static calls. Each call reads the login token from
 * MemberShipManager, builds a HashMap request body, and hands the Retrofit observable plus a
 * Subscriber to the shared RetrofitHttpMethods instance's toSubscribe. The private DicHttpRequest
 * interface declares the endpoints, and only the static methods below use it. Most calls report a
 * missing token through DicHttpNeedLoginException, but the two settings calls return silently
 * instead. The settings calls also share state with BaseActivity.pref: one copies server values
 * into those preferences, and the other sends them and writes the reply back.
 */
package com.minetia.dictionary.util.http;

import com.minetia.core.http.BasicResponse;
import com.minetia.core.http.RetrofitHttpMethods;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.MyGroupCardShareInServer;
import com.minetia.dictionary.model.SettingInfoBean;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.MyGroupMapping;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;

public class DicHttp extends RetrofitHttpMethods{

    static{
        setSonClassNme(DicHttp.class.getName());
    }

    @Override
    public String getBaseUrl() {
        return "https://dict-service.example";
    }

    /**
     * Retrofit service interface in which each method posts the given map as the request body and
     * emits a BasicResponse whose data type depends on the endpoint, for example an Integer for
     * isFavorite and a List of Blog for getFavorite. A new proxy is created from getRetrofit() at
     * every call site below.
     */
    private interface DicHttpRequest {

        @POST("/WccMessage/ajax/blog/favorite.json")
        Observable<BasicResponse<Blog>> favorite(
                @Body HashMap<String, Object> map
        );

        @POST("/WccMessage/ajax/blog/getFavorite.json")
        Observable<BasicResponse<List<Blog>>> getFavorite(
                @Body HashMap<String, Object> map
        );

        @POST("/WccMessage/ajax/blog/isFavorite.json")
        Observable<BasicResponse<Integer>> isFavorite(
                @Body HashMap<String, Object> map
        );

        @POST("/WccMessage/ajax/msg/getLikeMsg.json")
        Observable<BasicResponse<List<NoteDataHelper.NoteBean>>> getLikeMsg(
                @Body HashMap<String, Object> map
        );

        @POST("/WccMessage/ajax/msg/getCommentMsg.json")
        Observable<BasicResponse<List<NoteDataHelper.NoteBean>>> getCommentMsg(
                @Body HashMap<String, Object> map
        );

        @POST("WccMessage/ajax/setting/update.json")
        Observable<BasicResponse<SettingInfoBean>> uploadSettingInfo(
                @Body HashMap<String, Object> map
        );

        @POST("WccMessage/ajax/setting/get.json")
        Observable<BasicResponse<SettingInfoBean>> getSettingInfo(
                @Body HashMap<String, Object> map
        );

        @POST("WccMessage/ajax/group/getCard.json")
        Observable<BasicResponse<List<MyGroupCardShareInServer>>> getCard( //获得别人分享给自己的卡片
                @Body HashMap<String, Object> map
        );

        @POST("WccMessage/ajax/group/getGroup.json")
        Observable<BasicResponse<List<MyGroupCardShareInServer>>> getGroup( //获得分享给我的课程
                @Body HashMap<String, Object> map
        );

        @POST("WccMessage/ajax/group/getWords.json")
        Observable<BasicResponse<List<MyGroupMapping>>> getWords( //获得分享给我的生词本
                @Body HashMap<String, Object> map
        );

    }


    /**
     * Passed to a subscriber's onError instead of sending a request when MemberShipManager holds a
     * null or empty token; it carries no message or cause.
     */
    public static class DicHttpNeedLoginException extends Exception{

    }

    /**
     * 获取收藏列表
     */
    public static void getMarkedBlogs(int pageNo, int count, final Subscriber<BasicResponse<List<Blog>>> subscriber){
        // The token is checked first, so a logged-out caller gets DicHttpNeedLoginException on its
        // subscriber and no request is built.
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        // Any exception while filling the map is swallowed, and the finally block still sends the
        // request with the keys added so far; for example, if getUserInfo() throws or returns
        // null, the body carries pageNo, count and token but no userId.
        try{

            map.put("pageNo", pageNo);
            map.put("count", count);
            map.put("token", token);
            map.put("userId" , MemberShipManager.getInstance().getUserInfo().getUserId());

        }catch (Exception e){

        }finally {
            // pageNo and count reach the server unchanged, with no range check here, and the page
            // of Blog items comes back through getFavorite.
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getFavorite(
                            map
                    )
                    , subscriber);
        }
    }


    /**
     * 收藏
     */
    public static void mark(Blog blog, final Subscriber<BasicResponse<Blog>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token) && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            // If blog is null, getId() throws before any key is set, and the request in finally
            // goes out with an empty body map.
            map.put("blogId", blog.getId());
            map.put("token", token);
            map.put("userId" , MemberShipManager.getInstance().getUserInfo().getUserId());

        }catch (Exception e){

        }finally {
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).favorite(
                            map
                    )
                    , subscriber);
        }
    }

    /**
     * Posts the same blogId, token and userId body as mark, but to isFavorite, whose reply carries
     * an Integer instead of a Blog.
     */
    public static void isMarked(Blog blog, final Subscriber<BasicResponse<Integer>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token) && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            // The same null-blog case as in mark applies: the body is sent empty because the first
            // put throws.
            map.put("blogId", blog.getId());
            map.put("token", token);
            map.put("userId" , MemberShipManager.getInstance().getUserInfo().getUserId());

        }catch (Exception e){

        }finally {
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).isFavorite(
                            map
                    )
                    , subscriber);
        }
    }


    /**
     * 获取点赞记录
     */
    public static void getLikedNotes(int pageNo, int count, final Subscriber<BasicResponse<List<NoteDataHelper.NoteBean>>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            map.put("pageNo", pageNo);
            map.put("count", count);
            map.put("token", token);
            map.put("userId" , MemberShipManager.getInstance().getUserInfo().getUserId());

        }catch (Exception e){

        }finally {
            // Same body shape as getMarkedBlogs, but the reply is a list of
            // NoteDataHelper.NoteBean from getLikeMsg.
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getLikeMsg(
                            map
                    )
                    , subscriber);
        }
    }

    /**
     * 获取我的评注记录
     */
    public static void getMyNotes(int pageNo, int count, final Subscriber<BasicResponse<List<NoteDataHelper.NoteBean>>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            map.put("pageNo", pageNo);
            map.put("count", count);
            map.put("token", token);
            map.put("userId" , MemberShipManager.getInstance().getUserInfo().getUserId());

        }catch (Exception e){

        }finally {
            // Differs from getLikedNotes only in the endpoint, getCommentMsg; both parse into the
            // same NoteBean list type.
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getCommentMsg(
                            map
                    )
                    , subscriber);
        }
    }

    /**
     * Posts only the token to getSettingInfo, copies the returned settings into BaseActivity.pref,
     * and then forwards the response to the optional subscriber.
     */
    public static void updateSettingInfo(final rx.Subscriber<BasicResponse<SettingInfoBean>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        // Without a token the method returns before any request, and unlike the login-checked
        // calls, the subscriber gets no callback at all, so a caller must not wait on a terminal
        // event in that case.
        if(BaseUtils.isNullOrEmpty(token)){
            return;
        }
        HashMap<String , Object> map = new HashMap<>();

        try{
            map.put("token" , token);
        }catch (Exception e){

        }finally {
            // A wrapping subscriber ensures the preferences are written before the caller's onNext
            // sees the data; subscriber may be null, and every forward to it is guarded.
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getSettingInfo(
                            map
                    ), new rx.Subscriber<BasicResponse<SettingInfoBean>>() {
                        // Set only by the catch in onNext; it keeps onCompleted from reaching a
                        // caller that has already received onError for this response.
                        private boolean failed;

                        @Override
                        public void onCompleted() {
                            if(subscriber != null && !failed){
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(subscriber != null){
                                subscriber.onError(e);
                            }
                        }

                        @Override
                        public void onNext(BasicResponse<SettingInfoBean> o) {
                            // If the response has no data or a preference write fails, the
                            // exception is passed to the caller's onError, its onNext is skipped
                            // and the later onCompleted is not forwarded.
                            try {
                                SettingInfoBean settingInfoBean = o.getData();
                                // Decodes the server codes so that characterSet, advancedCharacter
                                // and toneColor turn on for any value other than 1, while
                                // toneDisplay turns on only for exactly 1; for example,
                                // characterSet 2 and toneDisplay 2 give characters_set true and
                                // tone_display false. This matches the encoding in
                                // uploadSettingInfo, so a round trip keeps each flag.
                                BaseActivity.pref.setPreferenceBooleanValue(
                                        "characters_set" , settingInfoBean.getCharacterSet() != 1
                                );
                                BaseActivity.pref.setPreferenceBooleanValue(
                                        "tone_display" , settingInfoBean.getToneDisplay() == 1
                                );
                                BaseActivity.pref.setPreferenceBooleanValue(
                                        "advanced_character" , settingInfoBean.getAdvancedCharacter() != 1
                                );
                                BaseActivity.pref.setPreferenceBooleanValue(
                                        "tone_color" , settingInfoBean.getToneColor() != 1
                                );
                                // fontSize and the three detail-display strings are stored exactly
                                // as received, with no range or null check.
                                BaseActivity.pref.setPreferenceIntValue("fontSize" , settingInfoBean.getFontSize());
                                BaseActivity.pref.setPreferenceStringValue("Key_Definition" , settingInfoBean.getDetailsDisplayDefinition());
                                BaseActivity.pref.setPreferenceStringValue("Key_More" , settingInfoBean.getDetailsDisplayMore());
                                BaseActivity.pref.setPreferenceStringValue("Key_Writting" , settingInfoBean.getDetailsDisplayWriting());
                                if(subscriber != null){
                                    subscriber.onNext(o);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                failed = true;
                                if(subscriber != null){
                                    subscriber.onError(e);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sends the current local settings with the token to the uploadSettingInfo endpoint, then
     * writes the settings the server returns back into the same preferences before forwarding the
     * response.
     */
    public static void uploadSettingInfo(final rx.Subscriber<BasicResponse<SettingInfoBean>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        // As in updateSettingInfo, a missing token ends the call silently with no request and no
        // subscriber callback.
        if(BaseUtils.isNullOrEmpty(token)){
            return;
        }

        HashMap<String , Object> map = new HashMap<>();
        try{
            map.put("token" , token);
            // Encodes characters_set, advanced_character and tone_color as 2 when on and 1 when
            // off, but tone_display as 1 when on and 2 when off; for example, all four on gives
            // characterSet 2, toneDisplay 1, advancedCharacter 2 and toneColor 2.
            map.put("characterSet" , BaseActivity.pref.getPreferenceBooleanValue("characters_set") ? 2 : 1);
            map.put("toneDisplay" , BaseActivity.pref.getPreferenceBooleanValue("tone_display") ? 1 : 2);
            map.put("advancedCharacter" , BaseActivity.pref.getPreferenceBooleanValue("advanced_character") ? 2 : 1);
            map.put("toneColor" , BaseActivity.pref.getPreferenceBooleanValue("tone_color") ? 2 : 1);
            map.put("fontSize" , BaseActivity.pref.getPreferenceIntValue("fontSize"));
            map.put("detailsDisplayDefinition" , BaseActivity.pref.getPreferenceStringValue("Key_Definition"));
            map.put("detailsDisplayWriting" , BaseActivity.pref.getPreferenceStringValue("Key_Writting"));
            map.put("detailsDisplayMore" , BaseActivity.pref.getPreferenceStringValue("Key_More"));
        }catch (Exception e){
            // A preference read that throws is only printed, and the request still goes out in
            // finally with the fields read before it.
            e.printStackTrace();
        }finally {
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).uploadSettingInfo(
                            map
                    ), new rx.Subscriber<BasicResponse<SettingInfoBean>>() {
                        @Override
                        public void onCompleted() {
                            if(subscriber != null){
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(subscriber != null){
                                subscriber.onError(e);
                            }
                        }

                        // Uses the same decoding as updateSettingInfo, but with no try block and
                        // no failed flag, so an exception while writing preferences leaves this
                        // method before the caller's onNext is reached.
                        @Override
                        public void onNext(BasicResponse<SettingInfoBean> o) {
                            SettingInfoBean settingInfoBean = o.getData();
                            BaseActivity.pref.setPreferenceBooleanValue(
                                    "characters_set" , settingInfoBean.getCharacterSet() != 1
                            );
                            BaseActivity.pref.setPreferenceBooleanValue(
                                    "tone_display" , settingInfoBean.getToneDisplay() == 1
                            );
                            BaseActivity.pref.setPreferenceBooleanValue(
                                    "advanced_character" , settingInfoBean.getAdvancedCharacter() != 1
                            );
                            BaseActivity.pref.setPreferenceBooleanValue(
                                    "tone_color" , settingInfoBean.getToneColor() != 1
                            );
                            BaseActivity.pref.setPreferenceIntValue("fontSize" , settingInfoBean.getFontSize());
                            BaseActivity.pref.setPreferenceStringValue("Key_Definition" , settingInfoBean.getDetailsDisplayDefinition());
                            BaseActivity.pref.setPreferenceStringValue("Key_More" , settingInfoBean.getDetailsDisplayMore());
                            BaseActivity.pref.setPreferenceStringValue("Key_Writting" , settingInfoBean.getDetailsDisplayWriting());
                            if(subscriber != null){
                                subscriber.onNext(o);
                            }
                        }
                    });
        }
    }

    public static void getShareToMeChapter(String syncId , final Subscriber<BasicResponse<List<MyGroupCardShareInServer>>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            map.put("token", token);
            // userId is taken from syncId: "abc##42" splits to ["abc","42"] and sends "42"; "abc"
            // or "abc##" splits to one part and sends null; "##" splits to an empty array, so
            // indexing [1] throws, the catch swallows it and userId is left out. A null syncId is
            // stored as null and the split throws, leaving the body with token and syncId only.
            map.put("syncId", syncId);
            // the sharing user's id, if present, follows "##" in the syncId
            map.put("userId", syncId.split("##").length == 1?null:syncId.split("##")[1]);

        }catch (Exception e){

        }finally {
            // The cards come back from getCard as a list of MyGroupCardShareInServer items.
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getCard(
                            map
                    )
                    , subscriber);
        }
    }

    public static void getShareToMeLesson(String syncId , final Subscriber<BasicResponse<List<MyGroupCardShareInServer>>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            map.put("token", token);
            map.put("syncId", syncId);
            // Same syncId parsing and the same edge cases as getShareToMeChapter; only the
            // endpoint, getGroup, differs, and it returns the same item type.
            map.put("userId", syncId.split("##").length == 1?null:syncId.split("##")[1]);

        }catch (Exception e){

        }finally {
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getGroup(
                            map
                    )
                    , subscriber);
        }
    }

    public static void getShareToMeWords(int pageNo, int count , String syncId , final Subscriber<BasicResponse<List<MyGroupMapping>>> subscriber){
        String token = MemberShipManager.getInstance().getToken();
        if(BaseUtils.isNullOrEmpty(token)
                && subscriber != null){
            subscriber.onError(new DicHttpNeedLoginException());
            return;
        }

        HashMap<String , Object> map = new HashMap<>();

        try{

            map.put("token", token);
            map.put("syncId", syncId);
            // Unlike the other two syncId calls, this one is paged and returns MyGroupMapping rows
            // from getWords; pageNo and count are put before the userId parse, so they are still
            // sent when that parse throws.
            map.put("pageNo", pageNo);
            map.put("count", count);
            map.put("userId", syncId.split("##").length == 1?null:syncId.split("##")[1]);

        }catch (Exception e){

        }finally {
            RetrofitHttpMethods.getInstance().toSubscribe(
                    RetrofitHttpMethods.getInstance().getRetrofit().create(DicHttpRequest.class).getWords(
                            map
                    )
                    , subscriber);
        }
    }
}
