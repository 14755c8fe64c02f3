// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    /** The field's text, or null when the document has no such field. */
    public String getString(String field) {
        return data.isNull(field) ? null : data.optString(field);
    }
}
