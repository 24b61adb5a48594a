package com.fenvano.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body holding an ordered list of writes. Each add call appends one entry, so entries keep call
 * order.
 */
public class BatchWriteRequestBody {

    @SerializedName("writes")
    @Expose
    private List<Write> writes = new ArrayList<>();


    /**
     * Method to create a new Notification write object and add it to the writes array
     * @param col collection name
     * @param id  document id
     * @param type write type
     * @param data object to be written to the document
     */
    public void addNotificationWrite(String col, String id, String type, NotificationSentRequest data){
        // Appends without checking for an existing entry with the same col and id, so duplicates
        // are sent twice.
        this.writes.add(new NotificationWrite(col,id,type,data));

    }

    /**
     * Method to create a new JsonObject write object and add it to the writes array
     * @param col collection name
     * @param id  document id
     * @param type write type
     * @param data object to be written to the document
     */
    public void addJsonObjectWrite(String col, String id, String type, JsonObject data){
        this.writes.add(new JsonObjectWrite(col,id,type,data));
    }

    /**
     * Base of a single entry in the writes array,
     * holding the collection, id and type fields
     */
    public class Write {

        @SerializedName("collection")
        @Expose
        public String collection;
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("type")
        @Expose
        public String type;
    }


    public class NotificationWrite extends Write {


        @SerializedName("data")
        @Expose
        public NotificationSentRequest data;


        public NotificationWrite(String col, String id, String type, NotificationSentRequest data) {
            super();
            this.collection = col;
            this.id = id;
            this.type = type;
            this.data = data;
        }
    }

    public class JsonObjectWrite extends Write{


        @SerializedName("data")
        @Expose
        public JsonObject data;

        public JsonObjectWrite(String col, String id, String type, JsonObject data) {
            super();
            this.collection = col;
            this.id = id;
            this.type = type;
            this.data = data;
        }
    }
}
