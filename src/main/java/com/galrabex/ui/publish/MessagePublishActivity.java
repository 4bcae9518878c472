/*
 * Lets the user write a campus post with an optional picture and send it through BakarService. A
 * picture arrives one of three ways: shared in through an ACTION_SEND image intent handled in
 * onCreate, taken with the camera, or picked from the gallery. The camera and gallery are started
 * from the reveal panel that image_upload toggles, and their results are handled in
 * onActivityResult. Each way records a file path in upload_image_path, usually through
 * compress_image, which later swaps in the compressed result; hideImagePreview clears it.
 * postMessage Base64-encodes that file, settles the extension to gif or jpeg and posts it, and
 * onResponse handles the reply.
 */
package com.galrabex.ui.publish;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrabex.Analytics;
import com.galrabex.ImageCompression;
import com.galrabex.R;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.core.view.AspectRatioImageView;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.dashboard.Points;
import com.galrabex.utils.ImagePathUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.StringUtils;
import com.galrabex.utils.Utils;
import com.galrabex.utils.ViewUtils;
import com.galrabex.view.animation.RevealLayoutAnim;

import io.fabric.sdk.android.services.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MessagePublishActivity extends AbstractPublishActivity {

    private String image;
    /**
     * Request code used when launching the camera capture intent from the reveal panel.
     */
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Request code used when launching the gallery chooser; onActivityResult uses it to tell
     * gallery picks from camera results.
     */
    private static final int PICK_FROM_FILE = 2;
    private AspectRatioImageView bakar_image;
    private RelativeLayout image_preview_layout;
    private ImageButton camera;
    private ImageButton gallery;
    private int marginTop;
    private CounterEditText mCounterEditText;
    /**
     * File path sent with the post; empty or null means no picture. It holds the raw path first,
     * is replaced by the compressed result when compression finishes, and is cleared to an empty
     * string by hideImagePreview.
     */
    private String upload_image_path;
    private RevealLayoutAnim revealLayoutAnim;
    private LinearLayout mRevealView;
    private Menu menu;
    /**
     * Value of the first-run flag as stored before this launch; postMessage picks the analytics
     * event name from it.
     */
    private int firstRun;
    private Boolean flag;
    private ImageView cancel;
    private Points points;
    private String receivedAction;
    private String receivedType;
    private Intent receivedIntent;
    private SharedPreferences sharedPreferences;
    String path = "";
    Bitmap bitmap = null;
    /**
     * Where the camera is told to write its picture. It is kept in the saved state under
     * camera_image, so the captured file can still be found if the activity is recreated while the
     * camera app is open.
     */
    private Uri mImageCaptureUri = null;
    /**
     * Tracks whether the camera/gallery panel is showing; isHidden reads it to decide between show
     * and hide.
     */
    boolean revealShown = false;
    /**
     * Extension for the upload. It starts as the text "null", meaning no picture has been picked
     * yet. The gallery sets it from the MIME type, which can give a real null, and the camera sets
     * jpeg. postMessage reduces every value to gif or jpeg.
     */
    private String image_extension = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Restores the camera output URI saved by onSaveInstanceState before a recreation, so
        // onActivityResult can still read the captured file.
        if (savedInstanceState != null && savedInstanceState.getString("camera_image") != null) {
            mImageCaptureUri = Uri.parse(savedInstanceState.getString("camera_image"));
        }
        Analytics.ScreenTracking(MessagePublishActivity.class.getName(), getSessionCampus().getUser_id(), this);

        // The stored value is read before 1 is written, so this launch still sees the flag left by
        // earlier launches.
        firstRun = LocalStoreUtil.getFirstRun(this);
        LocalStoreUtil.setFirstRun(1, this);

        setActivityTitle(R.string.publish_message_title);
        points = new Points();

        image_preview_layout = (RelativeLayout)this.findViewById(R.id.image_preview);
        mCounterEditText = (CounterEditText) this.findViewById(R.id.counter_edit_text);
        bakar_image = (AspectRatioImageView) this.findViewById(R.id.bakar_image_publish);
        camera = (ImageButton) this.findViewById(R.id.camera);
        gallery = (ImageButton)  this.findViewById(R.id.gallery);
        cancel = (ImageView) this.findViewById(R.id.cancel_image);
        mRevealView = (LinearLayout) this.findViewById(R.id.reveal_items);
        // The picker panel starts hidden, matching the initial false in revealShown.
        mRevealView.setVisibility(View.INVISIBLE);
        revealLayoutAnim = new RevealLayoutAnim(mRevealView);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImagePreview();
            }
        });

        mCounterEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field closes the picker panel if it is open.
                if(!isHidden()) {
                    hideReveal();
                }
            }
        });

        //For receiving image data
        receivedIntent = getIntent();
        receivedAction = receivedIntent.getAction();
        receivedType = receivedIntent.getType();

        // Shared-content entry: only ACTION_SEND with an image MIME type is handled here; text
        // shares and other actions leave the editor empty.
        if (receivedAction != null && receivedAction.equals(Intent.ACTION_SEND)) {

            if (!receivedType.startsWith("text/")) {

                if (receivedType.startsWith("image/")) {

                    Uri receivedUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // URIs containing gmail-ls are refused with a toast instead of being decoded.
                    if(receivedUri.toString().contains("gmail-ls")) {
                        ViewUtils.showErrorInToast("Image not Found", this);
                    }
                    else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inSampleSize 2 and inJustDecodeBounds ending false, the file is
                        // fully decoded at half its width and height, and outWidth/outHeight
                        // report that halved size.
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                        options.inTempStorage = new byte[16 * 1024];

                        // Resolves the URI to a file path, falling back to the URI's own path
                        // component when the helper returns null.
                        String path_temp = ImagePathUtils.getPath(this, receivedUri);
                        if (path_temp == null) {
                            path_temp = receivedUri.getPath();
                        }
                        // Paths that resolve into the app's private data directory are refused and
                        // onCreate stops here; the views and listeners above are already set up by
                        // then.
                        if (path_temp != null && isInAppDataDir(path_temp)) {
                            ViewUtils.showErrorInToast("Image not Found", this);
                            return;
                        }
                        if(path_temp != null) {
                            BitmapFactory.decodeFile(path_temp, options);
                        }

                        final int actualHeight = options.outHeight;
                        final int actualWidth = options.outWidth;
                        // An image is rejected only when both halved dimensions are under 100. A
                        // 180x150 image samples to 90x75 and is refused, while 180x220 samples to
                        // 90x110 and is shown.
                        if(actualHeight < 100 && actualWidth < 100 ) {
                            ViewUtils.showErrorInToast("Image is too small", this);
                        }
                        else {
                            showImagePreview();
                            // The preview loads from the URI itself, while compression works on
                            // the resolved path.
                            bakar_image.setImageURI(receivedUri);
                            compress_image(path_temp);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass inflates menu_publish; only the upload item is added here.
        boolean result = super.onCreateOptionsMenu(menu);
        // Kept so postMessage and onResponse can disable and re-enable the send item.
        this.menu=menu;
        MenuItem item_upload = menu.findItem(R.id.upload);
        item_upload.setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.upload:
                // The upload item toggles the camera/gallery panel.
                image_upload();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void postMessage(Campus campus, String nickName, String message, int is_public, int target_campus) {

        // firstRun is 1 once an earlier launch has stored the flag; otherwise the event is
        // recorded under the CommentPublishActivity name with the demo-screen label.
        if (firstRun == 1) {

            Analytics.EventTracking(MessagePublishActivity.class.getName(),getSessionCampus().getUser_id(),"Post Message",this);
        } else {
            Analytics.EventTracking(CommentPublishActivity.class.getName(),getSessionCampus().getUser_id(),"Post Message From Demo Screen",this);
        }
        // A post needs text or a picture, so text that is only whitespace with no picture is
        // refused.
        if (TextUtils.isEmpty(message.trim()) && TextUtils.isEmpty(upload_image_path)) {

            ViewUtils.showErrorInToast("Please enter a valid message", this);

        } else {
                if (TextUtils.isEmpty(message.trim())) {
                    message = "";
                }
                if(TextUtils.isEmpty(upload_image_path)){
                    image = "";
                }
                else {
                    // Reads the whole file at the current path and Base64-encodes it; the path is
                    // the compressed file if compression has already finished. image_to_String
                    // returns null only for an empty path.
                    image = image_to_String(upload_image_path);
                    if(image == null){
                        ViewUtils.showErrorInToast("Image not loaded Properly", this);
                        return;
                    }
                    // Marks that the user has posted a picture at least once.
                    if(LocalStoreUtil.getFirstPictureRun(this) == 0){
                        LocalStoreUtil.saveFirstPictureRun(1, this);
                    }
                }

                // Whatever was stored, only gif or jpeg is sent. A null and the initial text
                // "null" both end as jpeg, a png from the gallery is also sent as jpeg, and only
                // gif is kept as it is.
                if(image_extension == null) {
                    image_extension = "jpeg";
                }
                else {
                    if(image_extension.equals("null")) {
                        image_extension = "";
                    }
                    if(!image_extension.equals("gif")) {
                        image_extension = "jpeg";
                    }
                }

            if(menu!=null)
            {
                // The send item stays disabled while the request is in flight; onResponse enables
                // it again.
                menu.findItem(R.id.send).setEnabled(false);
            }

            showLoading(true);
            // The reply comes back through onResponse; getAccess supplies the stored access value,
            // which that reply may replace.
            new BakarService().postBakar(campus, nickName, message, image, image_extension, is_public, target_campus, getAccess(), this);
        }
    }

    @Override
    protected void addDataToFinishingIntent(Intent intent, PublishMessageResponse response, Campus campus, String nickname, String message) {
        // The returned post id and the posted text go into the finishing intent as a Message under
        // the MESSAGE key.
        intent.putExtra("MESSAGE", new Message(response.getBakar_id(), campus.getUser_id(), nickname, message));
    }

    @Override
    protected String getHint() {
        // The hint text names the session campus.
        return StringUtils.buildStringWithParameters(R.string.message_hint, getSessionCampus().getName());
    }


    /**
     * PICK_FROM_FILE is the gallery; every other request code is treated as the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String type = null;

        if (resultCode == RESULT_OK) {

            // Same half-size decode as in onCreate, but here the decoded bitmap is kept and shown
            // in the preview.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[16 * 1024];

            if(requestCode == PICK_FROM_FILE) {
                mImageCaptureUri = data.getData();
                ContentResolver cR = getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension comes from the content MIME type and is null when the resolver
                // reports no type. type keeps it so that GIFs can skip compression below.
                image_extension = mime.getExtensionFromMimeType(cR.getType(mImageCaptureUri));
                type = image_extension;
                // Only jpeg, jpg, png and gif are accepted; a null type is let through.
                if(type != null && !type.equals("jpeg") && !type.equals("jpg") && !type.equals("png") && !type.equals("gif")) {
                    ViewUtils.showErrorInToast("File Not Supported", this);
                    return;
                }
                path = ImagePathUtils.getPath(this, mImageCaptureUri);
                if (path == null)
                    path = mImageCaptureUri.getPath();
                // As in onCreate, files inside the app's own data directory are refused.
                if (path != null && isInAppDataDir(path)) {
                    ViewUtils.showErrorInToast("Image not Loaded Properly", this);
                    return;
                }
                if(path != null) {
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
            }
            else {
                // Camera pictures are given a .jpg file name, so the extension is set to jpeg.
                image_extension = "jpeg";
                // The URI is set when the camera is launched or restored from saved state; without
                // it there is no file to read.
                if(mImageCaptureUri == null) {
                    ViewUtils.showErrorInToast("Image not Loaded Properly", this);
                    return;
                }
                path = mImageCaptureUri.getPath();
                bitmap = BitmapFactory.decodeFile(path, options);

            }

            // outHeight/outWidth describe the half-sampled result, so the 100-pixel limit applies
            // to half the real size.
            final int actualHeight = options.outHeight;
            final int actualWidth = options.outWidth;

            if(actualHeight < 100 && actualWidth < 100 )
                ViewUtils.showErrorInToast("Image is too small", this);
            else {
                // Nothing is previewed if the path could not be resolved or the file failed to
                // decode.
                if (path != null && bitmap != null) {

                    // GIFs are uploaded as they are, everything else is compressed first
                    if (!"gif".equals(type)) {
                        compress_image(path);
                    } else {
                        upload_image_path = path;
                    }
                    showImagePreview();
                    // The preview shows the half-size bitmap decoded above, not the compressed
                    // file.
                    bakar_image.setImageBitmap(bitmap);
                }


            }
        }
    }

    public void image_upload(){
        // Each call toggles the panel and assigns both button listeners again.
        if(isHidden()){
            showReveal();
        }
        else{
            hideReveal();
        }

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideReveal();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture target is a new IMG_<milliseconds>.jpg in the public DCIM directory,
                // which is created if missing.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                String mImageName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
                // Kept in the field and saved across recreation, because the camera branch of
                // onActivityResult reads the file from this URI, not from the result intent.
                mImageCaptureUri = Uri.fromFile(mediaFile);
                try {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideReveal();

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Opens a chooser for any image content; the pick comes back with PICK_FROM_FILE.
                startActivityForResult(Intent.createChooser(intent, "Complete Action Using"), PICK_FROM_FILE);
            }
        });

    }

    public void showImagePreview() {
        // Shows the preview strip and lets the text field wrap its content, 95dp from the top.
        image_preview_layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float _95dp = 95;

        marginTop = Utils.dpToPx(_95dp, this);
        lparams.setMargins(0, marginTop, 0, 0);
        mCounterEditText.setLayoutParams(lparams);
    }

    public void hideImagePreview() {
        // An empty path makes postMessage treat the post as text only. A compression still running
        // does not overwrite it, because its result only replaces the path it started from.
        upload_image_path = "";
        Animation logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_right_top);
        image_preview_layout.startAnimation(logoMoveAnimation);
        image_preview_layout.setVisibility(View.GONE);
        // Unlike showImagePreview, the text field goes back to filling its parent, with the same
        // 95dp top margin.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        float _95dp = 95;

        marginTop = Utils.dpToPx(_95dp, this);
        lparams.setMargins(0, marginTop, 0, 0);
        mCounterEditText.setLayoutParams(lparams);
    }

    private boolean isInAppDataDir(String filePath) {
        // Canonical paths are compared, so symbolic links and .. segments are resolved first; the
        // directory itself and anything below it both match. If either path cannot be resolved the
        // result is true, and the caller refuses the file.
        try {
            String canonical = new File(filePath).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads the file in 1 KB chunks into memory and Base64-encodes the bytes. A missing or
     * unreadable file only prints the error, and any bytes read before that are still encoded.
     */
    public String image_to_String (String path) {
        String encoded = null;
        if (!TextUtils.isEmpty(path)) {
            if (path != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                File file = new File(path);
                byte[] buf = new byte[1024];
                try {
                    FileInputStream fis = new FileInputStream(file);
                    int readNum;
                    while ((readNum = fis.read(buf)) != -1) {
                        outputStream.write(buf, 0, readNum);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] ba = outputStream.toByteArray();
                encoded = HttpRequest.Base64.encodeBytes(ba);
            }
        }
        return encoded;
    }

    public void compress_image(String path) {
        // The raw path is stored at once, so a post sent before compression finishes uploads the
        // original file.
        upload_image_path = path;
        ImageCompression imageCompression = new ImageCompression(this){
            @Override
            protected void onPostExecute(String compressedPath) {
                // The string delivered by the compression task replaces the path; postMessage
                // later reads it as a file path. A picture removed or replaced meanwhile stays so.
                if (path.equals(upload_image_path))
                    upload_image_path = compressedPath;
            }
        };
        // Runs the compression task on the given path; the result arrives in onPostExecute above.
        imageCompression.execute(path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera URI here as well as in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("camera_image")) {
            mImageCaptureUri = Uri.parse(savedInstanceState.getString("camera_image"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the pending camera output URI under camera_image, which onCreate and
        // onRestoreInstanceState read back.
        if (mImageCaptureUri != null) {
            savedInstanceState.putString("camera_image", mImageCaptureUri.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResponse(PublishMessageResponse response) {

        if(menu!=null) {
            // The send item is enabled again for any reply, success or failure.
            menu.findItem(R.id.send).setEnabled(true);
        }

        if(response != null) {
            // A non-empty delta in the reply replaces the stored access value used by the next
            // request.
            if(response.getDelta() != null && !TextUtils.isEmpty(response.getDelta()))
                setAccess(response.getDelta());
        }

        if (response != null && !com.galrabex.api.dto.Status.fail.equals(response.getStatus())) {
            // A non-null action means the activity was started by an intent that carries an
            // action, such as a share. In that case the dashboard starts as a fresh task instead
            // of a result going back to a caller.
            if (receivedAction != null) {
                Intent intent = new Intent(this, DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                setResult(RESULT_OK, intent);
                startActivity(intent);
                finish();
            }
            else {
                // The superclass puts the new post in the result and finishes.
                super.onResponse(response);
            }
        } else {
            // On failure the loading state ends and the server message is shown; a null response
            // only ends loading.
            showLoading(false);
            if (response != null)
                ViewUtils.showErrorInToast(response.getMessage(), this);
        }
    }

    public void showReveal(){
        // Showing or hiding also updates revealShown, so the toggle in image_upload and the
        // text-field click handler stay in step with the panel.
        revealLayoutAnim.show();
        setRevealShown(true);
    }

    public void hideReveal(){
        revealLayoutAnim.hide();
        setRevealShown(false);
    }

    /**
     * True while the reveal panel is not showing: showReveal sets revealShown true, and this
     * returns its negation.
     */
    public boolean isHidden(){

        return !revealShown;

    }

    public void setRevealShown(boolean value){

        revealShown = value;

    }
}
