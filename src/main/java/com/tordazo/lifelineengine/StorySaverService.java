/*
 * Runs save and load requests for player progress on a background worker thread, keeping one copy
 * in local storage and one in the Wearable data layer. The intent's data string picks the action,
 * and its "assetPath" extra names the file. Both actions share a Google API client that is built
 * on first use and then reused. Saving reads a temporary file back as a SaveData to check it,
 * posts it to the data layer and then renames the file to the game's save name. Loading reads the
 * local save or builds a blank one, fetches the data layer copy from the first connected node if
 * there is one, and hands the chosen copy to the engine.
 */
package com.tordazo.lifelineengine;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.tordazo.lifelineengine.data.SaveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StorySaverService extends IntentService {
    String TEMP_SAVE = "temp_save.bin";
    /**
     * Suffix added to a per-game prefix: save adds it to ContentManager's save path, and load adds
     * it to the prefix it is passed, so a prefix "story1" would give "story1save.bin".
     */
    String SAVE_FILE = "save.bin";
    public static final String TAG = "StorySaverService";

    /**
     * Android builds the service through this public no-argument constructor, and TAG becomes the
     * name of the worker thread.
     */
    public StorySaverService() {
        super(TAG);
        Log.d(TAG, "StorySaverService() called with: ");
    }

    public StorySaverService(String name) {
        super(name);
        Log.d(TAG, "StorySaverService() called with: name = [" + name + "], THIS: "+this);
    }

    /**
     * Kept on the instance, so later intents handled by the same service reuse this client; every
     * Wearable call in save and load goes through it.
     */
    public GoogleApiClient mGoogleApiClient;

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d(TAG, "onHandleIntent() called with: workIntent = [" + workIntent + "] and this: "+this);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        // Gets data out of the incoming Intent
        String action = "";
        // Because action defaults to the empty string, the switch below never gets null. An intent
        // without a data string, or an exception caught here, falls to the default branch and does
        // nothing.
        try {
            if (workIntent.getDataString() != null) {
                action = workIntent.getDataString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in handling intent.");
            e.printStackTrace();
        }
        // Do work here, based on the contents of dataString

        Log.d(TAG, "onHandleIntent: action: " + action);

        // Only the exact strings "save" and "load" do any work. Both take the "assetPath" extra,
        // but save treats it as a full file name while load treats it as a prefix and adds
        // SAVE_FILE.
        switch (action) {
            case "save":
                String tempAsset = workIntent.getStringExtra("assetPath");
                save(tempAsset);
                break;
            case "load":
                String assetPath = workIntent.getStringExtra("assetPath");
                load(assetPath);
                break;
            default:
                break;
        }
    }
    /**
     * Publishes the serialized save under the data item path "/saveData", the same path load asks
     * for on the remote node. The "timestamp" entry holds the posting time and changes on every
     * call; load compares the timestamp field inside SaveData, not this entry.
     */
    private void postToCloud(SaveData saveData) {
        Log.d(TAG, "postToCloud() called with: saveData = [" + saveData + "]");
        Asset asset = getSaveDataAsset(saveData);
        PutDataMapRequest request = PutDataMapRequest.create("/saveData");
        DataMap dataMap = request.getDataMap();
        dataMap.putAsset("saveData", asset);
        dataMap.putLong("timestamp", System.currentTimeMillis());
        PutDataRequest dataRequest = request.asPutDataRequest();
        // The returned pending result is not awaited, so this returns before the put has finished.
        Wearable.DataApi.putDataItem(mGoogleApiClient, dataRequest);
    }
    /* serializes the save data into a data layer asset */
    public Asset getSaveDataAsset(SaveData data)
    {
        // Writes the object into memory with Java serialization. An IOException is only logged,
        // and the asset is then built from whatever bytes were written, which may be an incomplete
        // stream.
        Log.d(TAG, "getSaveDataAsset() called with: data = [" + data + "]");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Asset.createFromBytes(baos.toByteArray());
    }
    /**
     * assetFile is a file name in the app's private files directory. success becomes false if the
     * file cannot be read back as a SaveData. The rename is tried only after that check and the
     * data layer post.
     */
    private void save(String assetFile) {
        Log.d(TAG, "save() called with: assetFile = [" + assetFile + "]");
        boolean success = true;

        // Reading the file back through the same serialization confirms that it holds a whole
        // SaveData before the save file is replaced; both streams close when the block ends.
        try (FileInputStream fis = openFileInput(assetFile);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            SaveData saveData = (SaveData)ois.readObject();

            //at this point we have a valid game state.
            //first put in the cloud, then move it to the save file on disk.
            postToCloud(saveData);
        } catch (ClassNotFoundException | IOException e) {
            Log.d(TAG, "save: problem verifying playerdata...no success");
            e.printStackTrace();
            success = false;
        }
        if (success) {
            Log.d(TAG, "save: it worked, let's rename this and save it to disk.");
            File dir = this.getFilesDir();

            File original = new File(dir, assetFile);
            // The target is the prefix ContentManager returns for the current game plus SAVE_FILE,
            // placed in the same files directory.
            String savePath = ContentManager.getInstance().savePath(GameManager.getInstance().getGame(true));
            // A failed rename keeps the temp save, so it is not deleted below.
            success = original.renameTo(new File(dir, savePath + SAVE_FILE));
        }
        if (success)
            deleteFile(assetFile);



        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        activityManager.getMemoryInfo( mi );
        // 1048576 is 1024 × 1024, so bytes become whole mebibytes: 3221225472 bytes available logs
        // 3072 MB.
        long availableMegs = mi.availMem / 1048576L;
        Timber.d(String.format("_________________________%d MB available", availableMegs));
        Log.d(TAG, "save: Save player result: " + success);
        sendSaveResultIntent(success);
    }

    private void sendSaveResultIntent(boolean success) {
        Log.d(TAG, "THIS DOES NOTHING: sendSaveResultIntent() called with: success = [" + success + "]");
    }
    /**
     * Hands the chosen save to the engine singleton. In load, every path ends in exactly one call
     * here, with either the local copy or the data layer copy.
     */
    private void sendPlayerDataIntent(SaveData playerData) {
        EngineManager.getInstance(this).initWithSaveFile(playerData);
    }

    /**
     * assetPath is a prefix, and the local file opened is assetPath + SAVE_FILE. Any read failure
     * resets to a blank save for the current game and sets that game's first-run setting to true.
     */
    private void load(String assetPath) {
        Log.d(TAG, "load() called with: assetPath = [" + assetPath + "]");

        //check to see if we have an internal save
        //check to see if we have a data layer save
        //check to see which one is newer, take the newest

        String language = Utils.getDefaultLanguage(getApplicationContext());
        SaveData data;
        try (FileInputStream fis = openFileInput(assetPath + SAVE_FILE);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            data = (SaveData)ois.readObject();
        } catch (FileNotFoundException exception) {
            Log.d(TAG, "No file found exception--never saved to disk on this device.");
            exception.printStackTrace();
            String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
            PlayerSettings.writeBoolean(getApplicationContext(), firstRunVar, true);

            // The blank save has empty player data, empty game data, the device's default
            // language, timestamp 0 and no delay indices. A remote copy with a timestamp of 0 or
            // more wins over it below.
            data = new SaveData(GameManager.getInstance().getGame(true), new byte[0], "", language, 0, new Integer[0]);
        }
        catch (ClassNotFoundException | IOException e) {
            Log.d(TAG, "load: exception , have to make new data.");
            e.printStackTrace();
            String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
            PlayerSettings.writeBoolean(getApplicationContext(), firstRunVar, true);

            data = new SaveData(GameManager.getInstance().getGame(true), new byte[0], "", language, 0, new Integer[0]);
        }
        // Copied into a final local because the anonymous callbacks below can capture only
        // effectively final variables, and data is assigned in several branches.
        final SaveData fData = data;
        // Blocks for up to three seconds. A null result means no node is connected, and the local
        // or blank save goes straight to the engine.
        String nid = getRemoteNodeId();

        if (nid == null) {
            sendPlayerDataIntent(fData);
        } else {
            // A "wear" URI whose authority is a node id addresses the "/saveData" item that
            // postToCloud writes on that node.
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path("/saveData")
                    .authority(getRemoteNodeId())
                    .build();

            //get from DataItem
            //download the Asset
            //convert inputstream of Asset to SaveData
            //if the local save is newer than this one, keep the local one
            final boolean[] dataLayerLoadSuccess = {false};
            // Both lookups are asynchronous, so load returns before these callbacks run. Each
            // failure branch, and a missing item, falls back to the local copy.
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
                    .setResultCallback(new ResultCallbacks<DataApi.DataItemResult>() {
                        @Override
                        public void onSuccess(@NonNull DataApi.DataItemResult dataItemResult) {
                            Log.d(TAG, "GET DATAITEM onSuccess() called with: dataItemResult = [" + dataItemResult + "]");

                            if (dataItemResult.getDataItem() != null) {
                                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItemResult.getDataItem());

                                dataMapItem.getDataMap().getLong("timestamp");
                                // The asset holds the bytes getSaveDataAsset wrote. Its contents
                                // are read through a second asynchronous call that returns a file
                                // descriptor.
                                Asset asset = dataMapItem.getDataMap().getAsset("saveData");

                                Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).setResultCallback(
                                        new ResultCallbacks<DataApi.GetFdForAssetResult>() {
                                            @Override
                                            public void onSuccess(@NonNull DataApi.GetFdForAssetResult getFdForAssetResult) {
                                                // parseSaveDataAsset returns null when the stream
                                                // cannot be read as a SaveData.
                                                SaveData data = parseSaveDataAsset(getFdForAssetResult.getInputStream());
                                                dataLayerLoadSuccess[0] = true;
                                                Log.d(TAG, "onSuccess: sending player data intent with save from DataAPI!");

                                                // Keeps the local copy only when the remote one is
                                                // unreadable or strictly older. Local 5000 against
                                                // remote 4000 keeps local, while equal timestamps,
                                                // or a blank local save at 0, pick the remote copy.
                                                if (data == null || fData.timestamp > data.timestamp) {
                                                    data = fData;
                                                }
                                                sendPlayerDataIntent(data);
                                            }

                                            @Override
                                            public void onFailure(@NonNull Status status) {
                                                Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                                                sendPlayerDataIntent(fData);
                                            }
                                        }
                                );

                            } else {
                                Log.d(TAG, "onSuccess: dataItem is null, creating new blank one");
                                sendPlayerDataIntent(fData);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Status status) {
                            Log.d(TAG, "getDataItem onFailure() called with: status = [" + status + "]");
                            sendPlayerDataIntent(fData);
                        }
                    });
        }
    }


    /**
     * Returns the id of the first node in the connected list, or null when the list is empty;
     * await blocks the worker thread for at most three seconds.
     */
    private String getRemoteNodeId() {
        Log.d(TAG, "getRemoteNodeId() called with");
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(3L, TimeUnit.SECONDS);

        List<Node> nl = nodes.getNodes();
        String targetNodeId = null;
        if (nl.size() > 0) {
            Log.d(TAG, "getRemoteNodeId() returned: "+nl.get(0).getId());
            targetNodeId = nl.get(0).getId();
        } else {
            Log.d(TAG, "getRemoteNodeId() returned: null");
        }

        return targetNodeId;
    }

    /**
     * The try-with-resources closes the given stream. Any read or class error is logged and yields
     * null, which load treats as no usable remote save.
     */
    private SaveData parseSaveDataAsset(InputStream assetInputStream) {
        Log.d(TAG, "parseSaveDataAsset() called with: assetInputStream = [" + assetInputStream + "]");
        SaveData data = null;
        try (InputStream in = assetInputStream;
             ObjectInputStream ois = new ObjectInputStream(in)) {
            data = (SaveData)ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }
}
