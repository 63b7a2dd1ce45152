/*
 * Stand-in backend: the document upload (form 12). The servlets DocumentMaster (the categories
 * and their proofs, from stubs/data/documents.json), UploadSingleDocument (one image),
 * SaveDocDetails (the documents kept without a new image) and ProcessDocument (tag 1 the saved
 * documents, 4 one image, 5 delete). The images are kept per application, under form 12.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.TreeSet;

class Documents {

    static void register(final Backend backend) throws Exception {
        final JSONArray categories = new JSONArray(Backend.data("documents.json"));
        backend.paths.put("ekyc/DocumentMaster", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                FormData.application(backend, request);
                // one entry per category and proof; a mandatory category's name is marked "*"
                JSONArray master = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    JSONArray proofs = category.getJSONArray("proofs");
                    for (int j = 0; j < proofs.length(); j++) {
                        master.put(new JSONObject(proofs.getJSONObject(j).toString())
                                .put("catcount", categories.length())
                                .put("catid", category.getInt("catid"))
                                .put("catname", category.getString("catname") + (category.getInt("mandatory") == 1 ? "*" : ""))
                                .put("mandatory", category.getInt("mandatory"))
                                .put("crop", category.getInt("crop"))
                                .put("shortfilename", category.getString("shortfilename")));
                    }
                }
                return master;
            }
        });
        backend.paths.put("ekyc/UploadSingleDocument", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject doc = new JSONObject(request.param("jsonstring"));
                String name = doc.getString("imagename");
                if (!hasProof(categories, doc.getInt("catid"), doc.getInt("proofid"))) {
                    return new JSONObject().put("result", 0).put("msg", name + ": no such document");
                }
                byte[] image = image(doc.getString("image"));
                if (image == null) {
                    return new JSONObject().put("result", 0).put("msg", name + " is not an image");
                }
                JSONObject docs = documents(app);
                docs.put(name, doc.put("image", Base64.getEncoder().encodeToString(image)));
                return FormData.save(backend, app, 12, docs).put("result", 1).put("msg", name + " uploaded");
            }
        });
        backend.paths.put("ekyc/SaveDocDetails", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject docs = documents(app);
                JSONArray kept = new JSONArray(request.param("jsonstring"));
                for (int i = 0; i < kept.length(); i++) {
                    JSONObject doc = kept.getJSONObject(i);
                    JSONObject stored = docs.optJSONObject(doc.getString("imagename"));
                    if (stored != null && hasProof(categories, stored.getInt("catid"), doc.getInt("proofid"))) {
                        stored.put("proofid", doc.getInt("proofid")).put("proofname", doc.getString("proofname"));
                    }
                }
                return FormData.save(backend, app, 12, docs).put("result", 1).put("msg", "Details saved");
            }
        });
        backend.paths.put("ekyc/ProcessDocument", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject docs = documents(FormData.application(backend, request));
                String tag = request.param("tag");
                String name = request.param("imagename");
                JSONArray reply = new JSONArray();
                if (tag.equals("1")) {
                    // the saved documents without their images, which are fetched one by one (tag 4)
                    for (String key : keys(docs)) {
                        JSONObject doc = docs.getJSONObject(key);
                        reply.put(new JSONObject().put("catid", doc.get("catid")).put("proofid", doc.get("proofid"))
                                .put("proofname", doc.get("proofname")).put("imagename", key).put("image", ""));
                    }
                } else if (tag.equals("4")) {
                    JSONObject doc = docs.optJSONObject(name);
                    if (doc != null) {
                        reply.put(new JSONObject().put("catid", doc.get("catid")).put("proofid", doc.get("proofid"))
                                .put("imagename", name).put("image", doc.get("image")));
                    }
                } else if (tag.equals("5")) {
                    return new JSONObject().put("result", docs.remove(name) == null ? 0 : 1).put("msg", name + " removed");
                } else {
                    throw new IllegalArgumentException("no tag " + tag);
                }
                return reply;
            }
        });
    }

    /** The application's documents by image name, kept as form 12's fields. */
    private static JSONObject documents(Store.Application app) {
        return FormData.saved(app, 12);
    }

    private static boolean hasProof(JSONArray categories, int catId, int proofId) throws Exception {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray proofs = category.getJSONArray("proofs");
            for (int j = 0; j < proofs.length() && category.getInt("catid") == catId; j++) {
                if (proofs.getJSONObject(j).getInt("proofid") == proofId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The JPEG or PNG that the base64 text carries, or null. */
    private static byte[] image(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            return jpeg || png ? bytes : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static TreeSet<String> keys(JSONObject object) {
        TreeSet<String> keys = new TreeSet<String>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }
}
