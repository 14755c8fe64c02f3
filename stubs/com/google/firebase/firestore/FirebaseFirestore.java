// Stand-in for Cloud Firestore (no version is served here): a small local document store. Each
// collection is a JSON file <name>.json, an array of documents (objects), in the folder that the
// system property "firestore.dir" names (default "firestore" under the working directory).
// A missing collection reads as empty; an unreadable one fails the task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    public class CollectionReference {
        private final String name;

        CollectionReference(String name) {
            this.name = name;
        }

        public Task<QuerySnapshot> get() {
            final File file = new File(System.getProperty("firestore.dir", "firestore"), name + ".json");
            return Tasks.call(executor, new Callable<QuerySnapshot>() {
                @Override
                public QuerySnapshot call() throws Exception {
                    List<DocumentSnapshot> documents = new ArrayList<>();
                    if (file.exists()) {
                        JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                        for (int i = 0; i < array.length(); i++) {
                            documents.add(new DocumentSnapshot(array.getJSONObject(i)));
                        }
                    }
                    return new QuerySnapshot(documents);
                }
            });
        }
    }
}
