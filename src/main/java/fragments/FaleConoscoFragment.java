/*
 * Shows a chat screen and lets the user attach a photo from the camera or the gallery to a new
 * message. On each resume, getMessage starts an AsyncOperation, and the result reaches
 * CallHandler, which posts it to handlerOp. The handler then dispatches to OnAsyncOperationSuccess
 * or OnAsyncOperationError, which clear the matching busy flag and fill the RecyclerView through
 * MessageAdapter. The fragment also serves as the view for ImagePresenter: it checks permissions,
 * launches the camera or gallery, keeps the chosen image location in photoURI and previews it with
 * Glide. The message text and photoURI together form the outgoing message.
 */
package fragments;

import adapter.MessageAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.CameraActivity;
import com.alvevan.spfcapp.R;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import data.ChatMessageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import picker.ImageContract;
import picker.ImagePresenter;

import utils.AsyncOperation;
import utils.UTILS;

public class FaleConoscoFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback, ImageContract.View {

    /**
     * Set in onCreateView; every method that touches a view assumes onCreateView has already run.
     */
    ViewHolder mHolder;
    /**
     * Operation ids are handed to AsyncOperation and come back as opId, where the success and
     * error switches branch on them.
     */
    private final int OP_GET_CHAT = 0;
    private final int OP_POST_MESSAGE = 1;
    int chatID = 0;
    /**
     * Set before a chat request and cleared by either result callback for OP_GET_CHAT; while it is
     * true, getMessage returns early, so repeated resumes do not stack requests.
     */
    boolean isGettingChat = false;
    /**
     * Blocks sendMessage while true; only an OP_POST_MESSAGE result, success or error, clears it.
     */
    boolean isSendingMessage = false;
    /**
     * Null until the first chat list arrives; ConfigureMessages creates it once and afterwards
     * only adds messages to it.
     */
    MessageAdapter adapter;

    /**
     * Created with only a Callback, so it runs on the looper of the thread that built the
     * fragment. The Bundle keys "opId", "response" and "success" must match those written in
     * CallHandler.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject objectResult;
            boolean success;

            try {

                Bundle b = msg.getData();
                opId = b.getInt("opId");
                // If the response string is not valid JSON, the message is logged and dropped, and
                // neither result callback runs.
                objectResult = new JSONObject(b.getString("response"));
                success = b.getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(opId, objectResult);
            } else {
                OnAsyncOperationError(opId, objectResult);
            }

            return false;
        }
    });
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    public static final int REQUEST_TAKE_PHOTO = 101;
    public static final int REQUEST_GALLERY_PHOTO = 102;
    /**
     * Every entry must be granted for checkPermission to return true; the same array is requested
     * in showPermissionDialog.
     */
    static String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ImagePresenter mPresenter;
    /**
     * File location of the image to attach. startCamera sets it to a file Uri, and a gallery pick
     * sets it to the parsed filesystem path. A successful post or a cancelled camera clears it. A
     * non-null value with a non-empty path counts as an attachment.
     */
    Uri photoURI;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_fale_conosco, container, false);
        // The presenter is created before initActions because the image dialog's handlers call
        // into it.
        mPresenter = new ImagePresenter(this);
        mHolder = new ViewHolder(layout);
        initActions();
        return layout;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the chat every time the fragment returns to the foreground; the isGettingChat
        // guard skips this if a request is still pending.
        getMessage();
    }

    void initActions(){
        mHolder.getImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the previous preview before a new image is chosen.
                mHolder.holderPreview.setVisibility(View.GONE);
                selectImage();
            }
        });

        mHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msgToSend = mHolder.messagePost.getText().toString();
                // Text, photo or both are enough; for example, empty text with a photoURI path
                // such as "/dir/1.jpeg" still calls sendMessage.
                if (!msgToSend.isEmpty() || (photoURI != null && !photoURI.getPath().isEmpty())){
                    mHolder.holderPreview.setVisibility(View.GONE);
                    sendMessage(msgToSend);
                }
            }
        });
    }

    /**
     * Returns at once while a post is pending; otherwise it sets the flag and builds the
     * parameters, adding "texto" only for non-empty text and "sourceFile" only when photoURI holds
     * a non-empty path.
     */
    void sendMessage(String msg){

        if (isSendingMessage)
            return;

        isSendingMessage = true;
        Hashtable<String, String> hash = new Hashtable<String, String>();

        if (!msg.isEmpty()){
            hash.put("texto", msg);
        }

        if (photoURI != null && !photoURI.getPath().isEmpty()){
            hash.put("sourceFile", photoURI.getPath());
        }

        Log.d("Async-Message", "Enviando mensagem");
    }

    /**
     * Requests the chat with an empty parameter table, tagged with OP_GET_CHAT so the result can
     * be routed back here.
     */
    void getMessage(){

        if (isGettingChat)
            return;

        isGettingChat = true;
        Hashtable<String, String> hash = new Hashtable<String, String>();

        new AsyncOperation(getLifecycleActivity(), 61, OP_GET_CHAT, this).execute(hash);
    }

    @Override
    public void CallHandler(int opId, JSONObject objectResult, boolean success) {

        Message msg = new Message();
        Bundle b = new Bundle();

        b.putInt("opId", opId);
        b.putString("response", objectResult.toString());
        b.putBoolean("success", success);

        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        switch (opId){
            case OP_GET_CHAT:

                // The flag is cleared before parsing, so a later refresh can start even if parsing
                // throws.
                isGettingChat = false;
                try {
                    // A missing or JSON-null "Object" leaves the list unchanged; otherwise the
                    // string is read by Gson as an array of ChatMessageData.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        Gson gson = new Gson();
                        ChatMessageData[] chats = gson.fromJson(response.getString("Object"), ChatMessageData[].class);
                        ConfigureMessages(new ArrayList<ChatMessageData>(Arrays.asList(chats)));
                        Log.d("Async-Message", "Mensagem Recebida" + response.toString());
                    }else {
                        Log.d("Async-Message", "Mensagem NÃO Recebida");
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog("Error", e);
                }

                break;
            case OP_POST_MESSAGE:
                isSendingMessage = false;
                try {
                    // Only a numeric Status of 200 counts as sent; in that case the chat is
                    // reloaded and both the input text and the attachment are cleared. Any other
                    // status leaves text and photo in place.
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL && (response.getInt("Status") == 200)) {
                        //Post sent with success
                        getMessage();
                        mHolder.messagePost.setText("");
                        photoURI = null;
                        Log.d("Async-Message", "Mensagem enviada");
                    } else {
                        Log.d("Async-Message", "Mensagem NÃO enviada");
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog("Error", e);
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        switch (opId){
            case OP_GET_CHAT:
                isGettingChat = false;
                Log.d("Async-Message", "Erro Recebimento: " + response.toString());
                break;
            case OP_POST_MESSAGE:
                isSendingMessage = false;
                Log.d("Async-Message", "Erro Envio: " + response.toString());
                break;
        }
    }

    /**
     * Copies the incoming list, treating null or empty as no messages. The first call creates the
     * adapter and a vertical LinearLayoutManager; later calls pass messageList itself to
     * adapter.addMessages.
     */
    void ConfigureMessages(List<ChatMessageData> messageList){

        List<ChatMessageData> messages = new ArrayList<ChatMessageData>();

        if (messageList != null && messageList.size() > 0){
            messages.addAll(messageList);
        }

        int count = messages.size();

        if (adapter == null) {
            adapter = new MessageAdapter(messages, getContext());
            mHolder.messages.setAdapter(adapter);
            mHolder.messages.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false));
        }else{
            adapter.addMessages(messageList);
        }

        // Scrolls after every update so the newest entry is visible.
        scrollToBottom();
    }

    /**
     * Needs a non-null adapter; with 5 items it scrolls to position 4.
     */
    void scrollToBottom(){
        mHolder.messages.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (photoURI == null) {
                    Uri capturedImage = data.getData();
                    mHolder.holderPreview.setVisibility(View.VISIBLE);
                    mPresenter.showPreview(capturedImage);

                }else{
                    mHolder.holderPreview.setVisibility(View.VISIBLE);
                    mPresenter.showPreview(photoURI);
                }

            } else if (requestCode == REQUEST_GALLERY_PHOTO) {
                Uri selectedImage = data.getData();
                String path = getRealPathFromUri(selectedImage);
                photoURI = Uri.parse(path);
                mHolder.holderPreview.setVisibility(View.VISIBLE);
                mPresenter.showPreview(path);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // No photo was taken: the empty file startCamera made is not attached.
            photoURI = null;
        }
    }

    @Override
    public void startCamera(File file) {
        Intent takePictureIntent = new Intent(getLifecycleActivity(), CameraActivity.class);
        if (takePictureIntent.resolveActivity(getLifecycleActivity().getPackageManager()) != null && file != null) {
            photoURI = Uri.fromFile(file);
            takePictureIntent.setData(photoURI);
            getLifecycleActivity().startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void chooseGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getLifecycleActivity().startActivityForResult(i, REQUEST_GALLERY_PHOTO);
    }

    @Override
    public boolean checkPermission() {
        boolean result = true;
        for (String perm : permissions) {
            if (ActivityCompat.checkSelfPermission(getContext(), perm) == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public void showPermissionDialog() {
        Dexter
                .withActivity(getLifecycleActivity())
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            return;
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            FaleConoscoFragment.this.showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        showErrorDialog();
                    }
                })
                .onSameThread()
                .check();
    }

    @Override
    public File getFilePath() {
        return getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The positive button opens the app's system settings page, where permanently denied
     * permissions can be granted; both buttons close the dialog.
     */
    public void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Precisa de permissão");
        builder.setMessage("Dê permissão");
        builder.setPositiveButton("Escolha", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getLifecycleActivity().getPackageName(), null);
        intent.setData(uri);
        // The return from settings arrives with REQUEST_TAKE_PHOTO, so onActivityResult handles it
        // through the camera branch.
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void showNoSpaceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Erro");
        builder.setMessage("Sem espaço");
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public int availableDisk() {
        // Free bytes are divided by 1048576 (bytes per MiB) using long division, which truncates
        // before Math.round; for example, 5,767,168 bytes gives 5.
        return Math.round(getFilePath().getFreeSpace() / 1048576L);
    }

    @Override
    public File newFile() {
        String timeStamp = Calendar.getInstance().getTime().getTime() + ".jpeg";
        File storageDir = getFilePath();
        File image;


        try {
            image = new File(storageDir.getAbsolutePath(), timeStamp);
            image.createNewFile();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void showErrorDialog() {

        Toast.makeText(getLifecycleActivity().getApplicationContext(), "Erro", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void displayImagePreview(String path) {
        Glide.with(getContext())
                .load(path)
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.logo_master_baker)
                )
                .into(mHolder.previewImage);

    }

    @Override
    public void displayImagePreview(Uri path) {
        Glide.with(getContext())
                .load(path)
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.logo_master_baker)
                )
                .into(mHolder.previewImage);
    }

    @Override
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getLifecycleActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dispatches on the label text of the chosen item; the camera and gallery choices are handed
     * to the presenter, which decides what to call back.
     */
    private void selectImage() {
        final CharSequence[] items = {"Tirar Foto", "Pegar da Galeria",
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Tirar Foto")) {
                    mPresenter.cameraClick();
                } else if (items[item].equals("Pegar da Galeria")) {
                    mPresenter.ChooseGalleryClick();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Looks up the screen's views once so the rest of the fragment can reach them through mHolder.
     */
    class ViewHolder{
        View holderPreview;
        ImageView sendButton, getImage, previewImage;
        EditText messagePost;
        RecyclerView messages;

        public ViewHolder(View view){

            holderPreview = view.findViewById(R.id.holder_image_preview);

            previewImage = view.findViewById(R.id.img_image_preview);
            getImage = view.findViewById(R.id.img_imgem_button);

            messagePost = view.findViewById(R.id.edt_message);
            sendButton = view.findViewById(R.id.img_send_button);

            messages = view.findViewById(R.id.recycler_fale_conosco);
        }
    }
}
