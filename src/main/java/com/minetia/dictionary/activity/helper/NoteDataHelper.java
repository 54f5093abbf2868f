/*
 * Sends the dictionary's per-character notes to and from the note server, and defines the bean
 * types that carry them. Each static request method builds a request: create or update uses a
 * multipart form, while the others use a JSON body made from a NoteBean. It sends the request
 * through HttpRequest and reports through a ForCallBack, giving the returned note or list on
 * success and null on every failure path. Replies are parsed into NoteResponse, whose success is
 * decided by the status field of its DataBean. Each call reads the base URL from
 * PreferencesWrapper and the user id and token from MemberShipManager.
 */
package com.minetia.dictionary.activity.helper;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.minetia.core.http.BasicResponse;
import com.minetia.core.http.HttpListener;
import com.minetia.core.http.HttpRequest;
import com.minetia.core.http.HttpUploadContentInFile;
import com.minetia.core.http.HttpUploadContentInString;
import com.minetia.core.http.IResponseBean;
import com.minetia.core.http.RequestBean;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.BitmapUtil;
import com.minetia.core.util.FileUtil;
import com.minetia.core.util.JsonUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NoteDataHelper {

    /**
     * Builds the image address from the configured note URL and the note's photo key. A null photo
     * key is appended as the text null by string concatenation.
     */
    public static String getImageUrl(NoteBean noteBean) {
        return PreferencesWrapper.getInstanse(DicApplication.getContext()).getNoteURL() + "/message/images.do?key=" + noteBean.getPhoto();
    }

    /**
     * Adds one multipart form part whose disposition name is the key and whose body is the value
     * as text, with no content type of its own. Every text field posted by toCreateOrUpdateNote
     * goes through here.
     */
    private static void addParam(String key, String value, RequestBean requestBean) {
        HashMap<String, String> tParam = new HashMap<>();
        tParam.put("name", key);
        requestBean.addUploadNode(new HttpUploadContentInString(value), tParam, null);
    }

    // Maps the character table name to the server's table type code
    public static int tableType(CharacterBaseInfo characterBaseInfo) {
        // Starts at 1, and the default branch leaves it there, so an unknown table name is sent as
        // type 1, the same as tb_single_characters. For example, tb_mdbg gives 3. getType() must
        // not be null, since a switch on a null String throws NullPointerException.
        int table = 1;
        switch (characterBaseInfo.getType()) {
            case "tb_single_characters":
                table = 1;
                break;
            case "tb_double_characters":
                table = 2;
                break;
            case "tb_mdbg":
                table = 3;
                break;
            default:
        }
        return table;
    }

    /**
     * Posts a note as a multipart form to create.do. A logged-in user is required, because
     * getUserInfo() is dereferenced without a check. When base is non-null, its id and isDelete
     * are added to the form; with a null base neither is sent. The callback gets the note from the
     * reply on success, or null on timeout, error, exception or connection failure, always with 0
     * as its second argument.
     */
    public static void toCreateOrUpdateNote(NoteBean base, CharacterBaseInfo characterBaseInfo, String note, String photoPath, int noteType, BaseUtils.ForCallBack<NoteBean> forCallBack) {
        // The JSON body argument is null because every value travels as a form part added below.
        RequestBean requestBean = new RequestBean(PreferencesWrapper.getInstanse(DicApplication.getContext()).getNoteURL() + "/message/create.do", null, 2, 30, NoteResponse.class, RequestBean.HttpMethod.POST_FORM);

        addParam("userId", MemberShipManager.getInstance().getUserInfo().getUserId(), requestBean);
        addParam("userName", MemberShipManager.getInstance().getUserInfo().getNickName(), requestBean);
        addParam("token", MemberShipManager.getInstance().getToken(), requestBean);
        addParam("tabelId", String.valueOf(characterBaseInfo.getId()), requestBean);
        addParam("content", note, requestBean);
        addParam("contentType", String.valueOf(noteType), requestBean);
        // Uses the same mapping as tableType(), so a note on an unknown table is posted with type
        // 1.
        addParam("tabelType", String.valueOf(tableType(characterBaseInfo)), requestBean);
        if (base != null) {
            addParam("id", base.id, requestBean);
            addParam("isDelete", String.valueOf(base.getIsDelete()), requestBean);
        }

        File picFile = null;

        // The photo is decoded from photoPath and written again as a JPEG at quality 100 into the
        // cache directory with the name argument pic_upload, so the uploaded part holds JPEG data.
        if (!BaseUtils.isNullOrEmpty(photoPath)) {
            picFile = FileUtil.saveBitmapToCacheDir(DicApplication.getContext(), BitmapUtil.getBitmapFromFile(DicApplication.getContext(), photoPath), "pic_upload", Bitmap.CompressFormat.JPEG, 100);
            // If the cached file could not be made, the note is still posted, only without a photo
            // part.
            if (picFile != null) {
                HashMap<String, String> param = new HashMap<>();
                param.put("name", "photo");
                param.put("filename", "photo");
                requestBean.addUploadNode(new HttpUploadContentInFile(picFile), param, "image/*");
            }
        }

        // A final copy is needed because the anonymous listener below captures it. Every result
        // callback deletes this temporary file after reporting, so repeated uploads do not leave
        // copies in the cache.
        final File finalPicFile = picFile;

        HttpRequest.httpRequest(requestBean, new HttpListener<NoteResponse>() {
            @Override
            public void onDoBeforeRequest(RequestBean requestBean) {

            }

            @Override
            public void onSuccess(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    // Reports the single note from data.message, not the messages list.
                    forCallBack.onDo(noteResponse.getData().getMessage(), 0);
                }
                if (finalPicFile != null) {
                    finalPicFile.delete();
                }
            }

            @Override
            public void onTimeOut(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
                if (finalPicFile != null) {
                    finalPicFile.delete();
                }
            }

            @Override
            public void onError(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
                if (finalPicFile != null) {
                    finalPicFile.delete();
                }
            }

            @Override
            public void onException(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
                if (finalPicFile != null) {
                    finalPicFile.delete();
                }
            }

            @Override
            public void onConnectError(RequestBean requestBean, int i) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
                if (finalPicFile != null) {
                    finalPicFile.delete();
                }
            }
        });
    }

    /**
     * Requests one page of notes for a character as a JSON POST. start and count go into
     * startIndex and count, so start 20 with count 10 sends startIndex 20 and count 10. The
     * callback gets the messages list on success and null on every failure path, so null signals
     * failure rather than an empty page.
     */
    public static void toGetNotes(CharacterBaseInfo characterBaseInfo, int start, int count, BaseUtils.ForCallBack<List<NoteBean>> forCallBack) {
        NoteBean baseInfo = new NoteBean();
        baseInfo.tabelId = characterBaseInfo.getId();
        baseInfo.count = count;
        baseInfo.tabelType = tableType(characterBaseInfo);
        baseInfo.startIndex = start;

        // Names passed to JsonUtil.toJson along with the bean. The list gains token and userId
        // when nobody is logged in, which is the case where those two fields stay unset.
        List<String> propertyFiler = Arrays.asList("id", "userName", "content", "photo", "contentType", "likeCount", "isLike", "isSelf");

        // When a user is logged in, their token and user id are put on the query bean instead.
        if (MemberShipManager.getInstance().getUserInfo() == null) {
            propertyFiler = Arrays.asList("id", "userName", "content", "photo", "contentType", "likeCount", "isLike", "isSelf", "token", "userId");
        } else {
            baseInfo.token = MemberShipManager.getInstance().getToken();
            baseInfo.userId = MemberShipManager.getInstance().getUserInfo().getUserId();
        }
        RequestBean requestBean = new RequestBean(PreferencesWrapper.getInstanse(DicApplication.getContext()).getNoteURL() + "/ajax/message/get.json", JsonUtil.toJson(baseInfo, propertyFiler), 2, 30, NoteResponse.class, RequestBean.HttpMethod.POST);
        HttpRequest.httpRequest(requestBean, new HttpListener<NoteResponse>() {
            @Override
            public void onDoBeforeRequest(RequestBean requestBean) {

            }

            @Override
            public void onSuccess(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(noteResponse.getData().getMessages(), 0);
                }
            }

            @Override
            public void onTimeOut(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onError(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onException(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onConnectError(RequestBean requestBean, int i) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }
        });
    }

    /**
     * Sends a like request for a note as JSON, and requires a logged-in user because getUserInfo()
     * is dereferenced directly. The caller's bean is changed in place: its token is overwritten
     * with the current session token and keeps it after the call. The callback gets data.message
     * on success and null otherwise.
     */
    public static void toLikeOrUnLike(NoteBean noteBean, BaseUtils.ForCallBack<NoteBean> forCallBack) {
        NoteBean baseInfo = noteBean;
        baseInfo.token = MemberShipManager.getInstance().getToken();
        // userId is swapped to the current user's id only while the JSON body is built, then
        // restored right after, so the caller's bean ends with its original userId.
        String tUser = baseInfo.userId;
        baseInfo.userId = MemberShipManager.getInstance().getUserInfo().getUserId();
        // toJson must run here, between the userId swap and its restore, or the body would carry
        // the bean's own userId instead of the current user's. The name list leaves out id,
        // userId, token, createTime and likeTime.
        RequestBean requestBean = new RequestBean(PreferencesWrapper.getInstanse(DicApplication.getContext()).getNoteURL() + "/ajax/message/like.json", JsonUtil.toJson(baseInfo, Arrays.asList("userName", "tabelType", "tabelId", "content", "photo", "contentType", "likeCount", "count", "startIndex", "isLike", "isSelf", "isDelete", "likeCount")), 2, 30, NoteResponse.class, RequestBean.HttpMethod.POST);
        baseInfo.userId = tUser;
        HttpRequest.httpRequest(requestBean, new HttpListener<NoteResponse>() {
            @Override
            public void onDoBeforeRequest(RequestBean requestBean) {

            }

            @Override
            public void onSuccess(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(noteResponse.getData().getMessage(), 0);
                }
            }

            @Override
            public void onTimeOut(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onError(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onException(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onConnectError(RequestBean requestBean, int i) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }
        });
    }

    /**
     * Sends a delete request for a note as JSON, setting the current session token on the caller's
     * bean in place. Unlike toLikeOrUnLike, userId is not replaced, so the bean's own userId is
     * serialised as it stands. The callback gets data.message on success and null on any failure.
     */
    public static void toDelete(NoteBean noteBean, BaseUtils.ForCallBack<NoteBean> forCallBack) {
        NoteBean baseInfo = noteBean;
        baseInfo.token = MemberShipManager.getInstance().getToken();
        RequestBean requestBean = new RequestBean(PreferencesWrapper.getInstanse(DicApplication.getContext()).getNoteURL() + "/ajax/message/delete.json", JsonUtil.toJson(baseInfo, Arrays.asList("userName", "tabelType", "tabelId", "content", "photo", "contentType", "likeCount", "count", "startIndex", "isLike", "isSelf", "isDelete")), 2, 30, NoteResponse.class, RequestBean.HttpMethod.POST);
        HttpRequest.httpRequest(requestBean, new HttpListener<NoteResponse>() {
            @Override
            public void onDoBeforeRequest(RequestBean requestBean) {

            }

            @Override
            public void onSuccess(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(noteResponse.getData().getMessage(), 0);
                }
            }

            @Override
            public void onTimeOut(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onError(RequestBean requestBean, NoteResponse noteResponse) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onException(RequestBean requestBean, Exception e) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }

            @Override
            public void onConnectError(RequestBean requestBean, int i) {
                if (forCallBack != null) {
                    forCallBack.onDo(null, 0);
                }
            }
        });
    }


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    private DataBean data;

    /**
     * Payload of the note replies. toGetNotes reads messages, while create, like and delete read
     * message.
     */
    private static class DataBean implements IResponseBean {

        /**
         * status : 1
         * messages : [{"userId":"attach to json","userName":"Jack","tabelType":1,"tabelId":1,"content":"test-content1","photo":"test-photo1","contentType":1},{"userId":"attach to json","userName":"Rose","tabelType":1,"tabelId":1,"content":"test-content2","photo":"test-photo2","contentType":1}]
         * message : {"userId":"attach to json","userName":"Jack","tabelType":1,"tabelId":0,"content":"test create content","photo":"test photo","contentType":1}
         */

        private int status;
        private List<NoteBean> messages;
        private NoteBean message;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<NoteBean> getMessages() {
            return messages;
        }

        public void setMessages(List<NoteBean> messages) {
            this.messages = messages;
        }

        public NoteBean getMessage() {
            return message;
        }

        public void setMessage(NoteBean message) {
            this.message = message;
        }

        @Override
        public boolean isSuccess() {
            // Only status 1 counts as success; 0 or any other value makes isSuccess false.
            return status == 1;
        }

        /**
         * No error details are kept: both getters return null and setErrorCode discards its
         * argument.
         */
        @Override
        public String getErrorCode() {
            return null;
        }

        @Override
        public void setErrorCode(String msg) {

        }

        @Override
        public String getErrorMessage() {
            return null;
        }
    }

    /**
     * Success is judged by the status inside data rather than by the outer envelope, so a reply
     * needs data present for isSuccess to answer.
     */
    private static class NoteResponse extends BasicResponse<DataBean> {
        @Override
        public boolean isSuccess() {
            return getData().isSuccess();
        }
    }


    /**
     * One note as exchanged with the server, and also the bean serialised as the JSON body of the
     * list, like and delete requests. It carries the session token and paging fields besides the
     * note itself, and is Parcelable so it can be passed between Android components.
     */
    public static class NoteBean implements Parcelable {


        /**
         * userId : {需要替换}
         * userName :
         * tabelType : 1
         * tabelId : 1
         * content : test-content1
         * photo : test-photo1
         * contentType : 1
         */

        String id;
        String userId;
        String userName;
        int tabelType;
        long tabelId;
        String content;
        String photo;
        int contentType;
        /**
         * Session token copied in from MemberShipManager before the list, like and delete
         * requests.
         */
        String token;
        int likeCount;
        /**
         * count and startIndex are paging inputs for the list request, set here only by
         * toGetNotes, not note content.
         */
        int count;
        int startIndex;
        /**
         * isLike, isSelf and isDelete are int flags exchanged with the server as numbers.
         */
        int isLike;
        int isSelf;
        int isDelete;
        long createTime;
        long likeTime;

        /**
         * Returns a new bean with all seventeen fields copied one by one. Strings are shared
         * references, and because String is immutable the copy can be edited without touching this
         * bean. A new field must be added here as well.
         */
        public NoteBean mutable() {
            NoteBean noteBean = new NoteBean();
            noteBean.id = id;
            noteBean.userId = userId;
            noteBean.userName = userName;
            noteBean.tabelType = tabelType;
            noteBean.tabelId = tabelId;
            noteBean.content = content;
            noteBean.photo = photo;
            noteBean.contentType = contentType;
            noteBean.token = token;
            noteBean.likeCount = likeCount;
            noteBean.count = count;
            noteBean.startIndex = startIndex;
            noteBean.isLike = isLike;
            noteBean.isSelf = isSelf;
            noteBean.isDelete = isDelete;
            noteBean.createTime = createTime;
            noteBean.likeTime = likeTime;
            return noteBean;
        }

        @Override
        public boolean equals(Object o) {

            // Two beans are equal only when both ids are non-empty and match, so a bean without an
            // id equals nothing, not even itself. Lookups by equals therefore match only notes
            // that already have a server id.
            if (o != null && o instanceof NoteBean) {
                NoteBean test = (NoteBean) o;
                if (!BaseUtils.isNullOrEmpty(id) && !BaseUtils.isNullOrEmpty(test.id) && id.equals(test.id)) {
                    return true;
                }
            }
            return false;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setTabelType(int tabelType) {
            this.tabelType = tabelType;
        }

        public void setTabelId(long tabelId) {
            this.tabelId = tabelId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public int getIsSelf() {
            return isSelf;
        }

        public void setIsSelf(int isSelf) {
            this.isSelf = isSelf;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getTabelType() {
            return tabelType;
        }

        public long getTabelId() {
            return tabelId;
        }

        public String getContent() {
            return content;
        }

        public String getPhoto() {
            return photo;
        }

        public int getContentType() {
            return contentType;
        }

        public String getToken() {
            return token;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getCount() {
            return count;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getLikeTime() {
            return likeTime;
        }

        /**
         * Writes every field in a fixed order. The Parcel constructor reads them back in exactly
         * this order, so any added or reordered field must change both together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.userId);
            dest.writeString(this.userName);
            dest.writeInt(this.tabelType);
            dest.writeLong(this.tabelId);
            dest.writeString(this.content);
            dest.writeString(this.photo);
            dest.writeInt(this.contentType);
            dest.writeString(this.token);
            dest.writeInt(this.likeCount);
            dest.writeInt(this.count);
            dest.writeInt(this.startIndex);
            dest.writeInt(this.isLike);
            dest.writeInt(this.isSelf);
            dest.writeInt(this.isDelete);
            dest.writeLong(this.createTime);
            dest.writeLong(this.likeTime);
        }

        public NoteBean() {
        }

        /**
         * Rebuilds a bean by reading fields in the order writeToParcel wrote them; a mismatch
         * would shift every later value into the wrong field.
         */
        protected NoteBean(Parcel in) {
            this.id = in.readString();
            this.userId = in.readString();
            this.userName = in.readString();
            this.tabelType = in.readInt();
            this.tabelId = in.readLong();
            this.content = in.readString();
            this.photo = in.readString();
            this.contentType = in.readInt();
            this.token = in.readString();
            this.likeCount = in.readInt();
            this.count = in.readInt();
            this.startIndex = in.readInt();
            this.isLike = in.readInt();
            this.isSelf = in.readInt();
            this.isDelete = in.readInt();
            this.createTime = in.readLong();
            this.likeTime = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Parcelable so the framework can recreate NoteBean instances and arrays from
         * a Parcel.
         */
        public static final Parcelable.Creator<NoteBean> CREATOR = new Parcelable.Creator<NoteBean>() {
            @Override
            public NoteBean createFromParcel(Parcel source) {
                return new NoteBean(source);
            }

            @Override
            public NoteBean[] newArray(int size) {
                return new NoteBean[size];
            }
        };
    }
}
