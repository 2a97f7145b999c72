/*
 * Pairs a presenter and a view interface for picking an image from the camera or the gallery; the
 * presenter reacts to clicks, permission results and chosen images, while the view handles
 * storage, permissions, dialogs and previews.
 */
package picker;

import android.net.Uri;

import java.io.File;

public class ImageContract {

    interface Presenter{
        public void saveImage(Uri pathUri);
        public void showPreview(String ImageFilePath);
        /**
         * The overloads let a preview come from a file path string or from a content Uri.
         */
        public void showPreview(Uri info);
        public void permissionDenied();
        public void ChooseGalleryClick();
        public void cameraClick();
    }

    public interface View{
        public void showNoSpaceDialog();
        void startCamera(File file);
        public void chooseGallery();
        boolean checkPermission();
        public void showPermissionDialog();
        void openSettings();
        File newFile();
        int availableDisk();
        void displayImagePreview(String Path);
        void displayImagePreview(Uri Path);
        File getFilePath();
        public void showErrorDialog();
        String getRealPathFromUri(Uri contentUri);
    }
}
