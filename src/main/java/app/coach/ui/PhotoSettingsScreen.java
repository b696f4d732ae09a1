/*
 * Lets the user take, pick or delete a profile photo and save the choice, through a
 * ContainerSettingsPhoto model whose callbacks do the loading and saving. Button clicks start the
 * camera with request code 2505 or the gallery with 2404. If a runtime permission is missing, it
 * is requested with code 0 and onPermissionResult calls startImagePicker again for that
 * permission. Results arrive in onActivityResult, which loads the file through loadCallback,
 * refreshes the preview and reruns onUpdate to enable or disable Save and Delete.
 */
package app.coach.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.ui.PermissionRequest;
import app.fitness.codes.WorkoutCodes;
import app.util.Strings;
import app.training.AppConfig;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.VideoPreviewView;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerSettingsPhoto;

import java.io.File;

import static app.ui.theme.ThemeResources.dpToPx;
import static app.ui.theme.ThemeResources.spacing8;
import static app.ui.theme.ThemeResources.sizeScale;

/**
 * Settings page for the profile photo. It takes camera and picker results through PermissionRequest,
 * and it does so only while MainActivity.instance.permissionHandler points to it.
 */
public final class PhotoSettingsScreen extends FormPageView implements PermissionRequest
{
    public ButtonView captureButton, deleteButton, galleryButton, saveButton;

    /**
     * Target file for the camera app, set in onData to capture.jpg under AppConfig.externalDir.
     * startImagePicker(2505) therefore needs onData to have run first.
     */
    public File captureFile;

    public ContainerSettingsPhoto settings;

    public VideoPreviewView photoView;

    /**
     * Request code 2505 means camera and 2404 means gallery. Any other code builds no intent and
     * does nothing.
     */
    public final void startImagePicker(int requestCode)
    {
        final Context context = getContext();
        Intent intent = null;

        if(requestCode == 2505)
        {
            // Without camera permission, it asks for the permission with request code 0 and
            // returns. The actual launch happens when onPermissionResult calls this method again.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                MainActivity.instance.permissionHandler = this;
                ActivityCompat.requestPermissions(MainActivity.instance,
                        new String[]{Manifest.permission.CAMERA}, 0);

                return;
            }

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The capture file is exposed through the app's FileProvider, whose authority is the
            // package name plus ".provider". The grant flags let the camera app write to that URI.
            final String authority = context.getApplicationContext().getPackageName() + ".provider";
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(context, authority, captureFile));
        }
        else if(requestCode == 2404)
        {
            // From Android 13 (TIRAMISU), the system photo picker needs no storage permission.
            // Older versions must hold READ_EXTERNAL_STORAGE before ACTION_PICK is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            }
            else
            {
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    MainActivity.instance.permissionHandler = this;
                    ActivityCompat.requestPermissions(MainActivity.instance,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

                    return;
                }

                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
            }
        }

        if(intent != null)
        {
            // Set right before the launch so that the pending result is delivered to this screen.
            MainActivity.instance.permissionHandler = this;
            MainActivity.instance.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public final void onData(Object object)
    {
        super.onData(object);

        settings = (ContainerSettingsPhoto)object;
        captureFile = new File(AppConfig.externalDir, "capture.jpg");
    }

    @Override
    public final void markLoaded()
    {
        super.markLoaded();

        // Both markLoaded and unload pass through to the preview and then set settings.file again,
        // so the preview shows the model's current file after each step.
        photoView.markLoaded();
        photoView.setFileImage(settings.file);
    }

    @Override
    public final void initListeners()
    {
        super.initListeners();

        final FramedView contentView = this.contentView;
        final TextView titleView = createLabel(contentView, Strings.get(R.string.settings_photo_title), spacing8);

        photoView = new VideoPreviewView(settings, true, getContext());
        contentView.addView(photoView);

        // The photo is square: 200 dp scaled by sizeScale on both sides.
        photoView.setFrameBounds(0, spacing8,
                (int)(dpToPx(200.0F) * sizeScale),
                (int)(dpToPx(200.0F) * sizeScale));

        // Centers the photo horizontally with its top two spacing8 steps below the title. Adding
        // half the photo height turns that top edge into the center y.
        photoView.moveCenter(contentView.getBounds().centerX(), FrameParams.frameOf(titleView).bottom() + spacing8 * 2 + photoView.getFrame().height / 2);
        // A gender value of 2 shows the female placeholder; every other value shows the male one.
        photoView.setPlaceholderImageResId(settings.gender == 2? R.mipmap.head_female : R.mipmap.head_male);

        captureButton = createButton(contentView, ShapeKind.rounded, R.string.settings_photo_capture);
        // The capture button's frame comes from WorkoutCodes.lookupAtIndex using the photo's
        // bottom edge. The gallery and delete buttons then stack below it, each spacing8 under the
        // previous one.
        captureButton.setFrame(WorkoutCodes.lookupAtIndex(spacing8, 2, photoView.getFrame().bottom(), captureButton.getFrame(), 0));

        galleryButton = createButton(contentView, ShapeKind.rounded, R.string.settings_photo_gallery);
        galleryButton.setFrame(galleryButton.getFrame().offset(0, captureButton.getFrame().bottom() + spacing8));

        deleteButton = createButton(contentView, ShapeKind.rounded, R.string.settings_photo_delete);
        deleteButton.setFrame(deleteButton.getFrame().offset(0, galleryButton.getFrame().bottom() + spacing8));

        final ButtonView[] buttons = new ButtonView[]{captureButton, galleryButton, deleteButton};
        int maxWidth = 0;

        // All three buttons are set to the width of the widest one, found in this first pass.
        for(int i = 0; i < buttons.length; i++)
            maxWidth = Math.max(maxWidth, buttons[i].getFrame().width);

        for(int i = 0; i < buttons.length; i++)
        {
            ButtonView button = buttons[i];
            FrameParams frame = button.getFrame();
            frame.width = maxWidth;
            frame.leftMargin -= (maxWidth - button.getFrame().width) / 2;

            button.setFrame(frame);
        }

        // Create the navigation items.
        saveButton = createButton(null, ShapeKind.text, R.string.settings_save);
        // Save sits in the navigation bar, not in the content view, so it is created without a
        // parent.
        navigationItem.container = saveButton;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result other than RESULT_OK changes nothing. A camera result loads the fixed capture
        // file, and a picker result loads the returned URI, or null when no intent came back.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == 2505)
            {
                settings.loadCallback.perform(captureFile, false);
            }
            else if(requestCode == 2404)
            {
                settings.loadCallback.perform((data != null)? data.getData() : null, false);
            }

            // After loading, the preview and button states are refreshed from the model.
            photoView.setFileImage(settings.file);

            onUpdate();
        }
    }

    @Override
    public final void unload()
    {
        super.unload();

        photoView.unload();
        photoView.setFileImage(settings.file);
    }

    @Override
    public final void onUpdate()
    {
        super.onUpdate();

        // Save is enabled when pickCallback answers true to perform(null, true). Delete also needs
        // saveCallback to exist before it is asked the same way.
        saveButton.setEnabled(settings.pickCallback.perform(null, true));
        deleteButton.setEnabled((settings.saveCallback != null) && settings.saveCallback.perform(null, true));
    }

    @Override
    public final void onPermissionResult(int requestCode, String permission)
    {
        // Only request code 0, the code startImagePicker uses, is handled. The permission name
        // decides whether the camera flow or the gallery flow is retried.
        if(requestCode == 0)
        {
            if(Manifest.permission.CAMERA.equals(permission))
            {
                startImagePicker(2505);
            }
            else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
            {
                startImagePicker(2404);
            }
        }
    }

    @Override
    public final void onViewClick(View view)
    {
        super.onViewClick(view);

        /*
        /* Prüfen, ob die Ansicht ein Button ist, der vom Benutzer ausgewählt wurde.
        */
        if(view == saveButton)
        {
            settings.pickCallback.execute();
        }
        else if(view == captureButton)
        {
            startImagePicker(2505);
        }
        else if(view == galleryButton)
        {
            startImagePicker(2404);
        }
        else if(view == deleteButton)
        {
            // After the delete command, a null settings.height resets the preview by unloading and
            // reloading it, before settings.file is shown again.
            settings.saveCallback.execute();

            if(settings.height == null)
            {
                photoView.unload();
                photoView.markLoaded();
            }

            photoView.setFileImage(settings.file);

            onUpdate();
        }
    }

    /**
     * Constructor.
     */
    public PhotoSettingsScreen(Context context, FrameParams frame, Object tag)
    {
        super(context, frame, tag);
    }
}
