package picker;

import android.net.Uri;

import java.io.File;

/**
 * Drives an ImageContract.View: checks the permissions and the free space, creates the photo file
 * and starts the camera or the gallery, and hands previews back to the view.
 */
public class ImagePresenter implements ImageContract.Presenter {

    /**
     * Free space, in MiB, that a new photo needs.
     */
    private static final int MIN_DISK = 5;
    private ImageContract.View view;

    public ImagePresenter(ImageContract.View view) {
        this.view = view;
    }

    @Override
    public void saveImage(Uri pathUri) {
        showPreview(view.getRealPathFromUri(pathUri));
    }

    @Override
    public void showPreview(String ImageFilePath) {
        view.displayImagePreview(ImageFilePath);
    }

    @Override
    public void showPreview(Uri info) {
        view.displayImagePreview(info);
    }

    @Override
    public void permissionDenied() {
        view.showPermissionDialog();
    }

    /**
     * Without the permissions the view asks for them, and repeats the click once they are granted.
     */
    @Override
    public void ChooseGalleryClick() {
        if (!view.checkPermission()) {
            permissionDenied();
            return;
        }
        view.chooseGallery();
    }

    @Override
    public void cameraClick() {
        if (!view.checkPermission()) {
            permissionDenied();
            return;
        }
        if (view.availableDisk() < MIN_DISK) {
            view.showNoSpaceDialog();
            return;
        }
        // newFile gives null when the file cannot be created.
        File file = view.newFile();
        if (file == null) {
            view.showErrorDialog();
            return;
        }
        view.startCamera(file);
    }
}
