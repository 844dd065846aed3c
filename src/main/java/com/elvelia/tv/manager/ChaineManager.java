/*
 * Loads the Chaine list and tells listeners through a local "ChaineReady" broadcast when it is
 * available. A load tries the JSON text cached in private storage first, falls back to a bundled
 * raw resource, and then starts a background download that can replace the list again.
 * parseChaines is the shared step that builds Chaine objects, caches the JSON and swaps the list
 * in, all held in a process-wide singleton with a static context.
 */
package com.elvelia.tv.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.elvelia.tv.model.Chaine;
import com.elvelia.tv.view.ViewResourceIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaineManager {
    
    private static ChaineManager instance;
    private static Context appContext;
    
    private List<Chaine> chaines = new ArrayList<Chaine>();
    
    /**
     * Each call replaces the stored context with the one passed, while the instance itself is
     * created only on the first call.
     */
    public static ChaineManager getInstance(Context context){
        appContext = context;
        if(instance==null)
        	instance = new ChaineManager();
        
        return instance;
    }

   
    
    public List<Chaine> getChaines(){
        return chaines;
    }

    public void loadChaines(){
        
        // Once a list is in memory, callers only get a fresh broadcast; no cache read or download
        // happens.
        if(chaines!=null && !chaines.isEmpty()){
            
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ChaineReady"));
            return;
        }
        JSONObject jsonObject = null;
        // The cache holds the string written by parseChaines; null means no file or a failed read.
        String savedText = (String)ObjectFileStore.load(appContext, "", "chaines");
        try {
            if(savedText!=null)
                jsonObject = new JSONObject(savedText);
        } catch (JSONException e) {
            Log.e(getClass().getName(),"Message :" + e.getMessage());
        }
        if(jsonObject!=null){
            parseChaines(jsonObject);
        }
        else{
            // Resolves the bundled raw resource through the ChaineId field of that name.
            int id =  getResourceId("chaine");
            InputStream inputStream = appContext.getResources().openRawResource(id);

            try {
                byte[] buffer = new byte[inputStream.available()];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int i;
                // Bytes are gathered until read reports end of stream, then decoded with the
                // platform default charset.
                while ((i = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, i);
                }
                buffer = byteArrayOutputStream.toByteArray();


                jsonObject = new JSONObject(new String(buffer));

                parseChaines(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
            }
        }

        // Runs after either local path, even a failed one, so a successful download can broadcast
        // a second time.
        new ChaineLoadTask().execute();

    }

    /**
     * Reads a public static int field by reflection; any lookup failure yields -1.
     */
    public int getResourceId(String variableName){
        try {
            Field f = ViewResourceIds.ChaineId.class.getField(variableName);
            return f.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Synchronized because the main thread and the download task both call it. Example: a "res"
     * array of three objects gives three Chaine entries; if the array or any entry is malformed,
     * the JSONException is logged and the earlier list, cache and listeners are left untouched.
     */
    public synchronized void parseChaines(JSONObject jsonObject){
        if(jsonObject==null)
            return;
        List<Chaine> tmpChaines = new ArrayList<Chaine>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("res");
            int length = jsonArray.length();
            for(int i=0; i<length; i++){
                Chaine chaine = new Chaine(jsonArray.getJSONObject(i));
                tmpChaines.add(chaine);
            }
            // The cache is written before the swap, so the next cold start reads this same JSON.
            ObjectFileStore.save(appContext, jsonObject.toString(), "", "chaines");
            
            chaines = tmpChaines;
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ChaineReady"));
        } catch (JSONException e) {
            Log.e(getClass().getName(),"Message :" + e.getMessage());
        }
    }
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("DATAMANAGER", "Message : IOException " + e.getMessage());
            }
        }
    }
    
    private class ChaineLoadTask extends AsyncTask<Integer, Void, Boolean>{ 
        @Override
        protected Boolean doInBackground(Integer... params) {
            // If the fetch yields null, parseChaines returns at once and nothing is broadcast.
            JSONObject jsonObject = JsonFetcher.fetch("http://www.channels.example/com.elvelia.tv.view/chaine.json");
            Boolean success = false;
            try{
                parseChaines(jsonObject);
                // parseChaines catches JSONException itself, so false here comes only from other
                // exceptions.
                success = true;
            } catch(Exception e) {
                Log.e(getClass().getName(), "JSONException : Manager :" + e.getMessage());
                success = false;
            }
            return success;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            
            // Runs on the main thread with the background result and forwards it to onFetched.
            onFetched(result);
        }
        
        public void onFetched(Boolean result){
            
        }
    }
}
