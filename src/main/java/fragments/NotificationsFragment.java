/*
 * Shows a notification list screen and maps notification type codes to redirect checks. Each
 * onResume drops the adapter and calls getNotification for currentPage, which marks a fetch in
 * progress, shows the progress bar and builds a paging parameter table. RedirectNotification
 * switches on the notification's type and shows the notification_cant_redirect toast when the
 * required id is not positive.
 */
package fragments;

import adapter.NotificationAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.NotificationData;

import java.util.Hashtable;

import org.json.JSONObject;

import utils.AsyncOperation;

public class NotificationsFragment extends Fragment  {

    /**
     * Type codes compared with NotificationData.getTipo() in RedirectNotification; 9 has no
     * constant here, so it falls to the default branch.
     */
    public final static int NOTIFICATION_TIPO_NONE = 0;
    public final static int NOTIFICATION_TIPO_FALE_CONOSCO = 1;
    public final static int NOTIFICATION_TIPO_POST_MURAL = 2;
    public final static int NOTIFICATION_TIPO_NOTICIA = 3;
    public final static int NOTIFICATION_TIPO_QUIZ = 4;
    public final static int NOTIFICATION_TIPO_PESQUISA = 5;
    public final static int NOTIFICATION_TIPO_INFORMATIVO = 6;
    public final static int NOTIFICATION_TIPO_RECEITA = 7;
    public final static int NOTIFICATION_TIPO_TREINAMENTO = 8;
    public final static int NOTIFICATION_TIPO_EVENTO = 10;

    /**
     * Set to true when getNotification starts.
     */
    boolean gethingNotification;
    NotificationAdapter adapter;

    class ViewHolder {
        RecyclerView notificationList;
        ProgressBar load;
        TextView noNotification;
        public ViewHolder(View view){
            notificationList = view.findViewById(R.id.list_notification);
            load = view.findViewById(R.id.progress_notification);
            noNotification = view.findViewById(R.id.txt_no_notification);
        }
    }

    ViewHolder mHolder;

    /**
     * Only inflates the layout and binds the holder; loading waits for onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications,container,false);
        mHolder = new ViewHolder(view);

        return view;
    }

    /**
     * Runs every time the fragment returns to the foreground, so the list request repeats each
     * time the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(adapter != null)
            adapter = null;

        getNotification(currentPage);
    }

    /**
     * Starts at 1 and nothing in this class changes it, so every resume asks for page 1.
     */
    int currentPage = 1;

    /**
     * A callback whose three methods do nothing, for requests whose results are ignored.
     */
    AsyncOperation.IAsyncOpCallback emptyAsyncOpCallback = new AsyncOperation.IAsyncOpCallback() {
        @Override
        public void CallHandler(int opid, JSONObject response, boolean success) {

        }

        @Override
        public void OnAsyncOperationSuccess(int opid, JSONObject response) {

        }

        @Override
        public void OnAsyncOperationError(int opid, JSONObject response) {

        }
    };

    /**
     * Marks the fetch as running, makes the progress bar visible and puts the requested page
     * number under "page".
     */
    void getNotification (int page) {
        gethingNotification = true;
        mHolder.load.setVisibility(View.VISIBLE);

        Hashtable<String, Object> parameters = new Hashtable<>();
        parameters.put("page", page);
    }

    /**
     * Puts the push id under "idPush", then checks the field that each type requires; a
     * non-positive value shows the notification_cant_redirect toast for a long duration.
     */
    void RedirectNotification(NotificationData notification) {
        Hashtable<String, Object> parameters = new Hashtable<>();
        parameters.put("idPush", notification.getIdPush());

        switch (notification.getTipo()){
            case NOTIFICATION_TIPO_NOTICIA:
                if(notification.getId() > 0){

                }else
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            case NOTIFICATION_TIPO_QUIZ:
                if(notification.getId() > 0){

                }else
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            case NOTIFICATION_TIPO_PESQUISA:
                if(notification.getId() > 0){

                }else
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            case NOTIFICATION_TIPO_INFORMATIVO:
                if(notification.getId() > 0){

                }else
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            // This type checks getV() instead of getId() and returns early when it is not
            // positive, so the second check below only repeats the same test.
            case NOTIFICATION_TIPO_TREINAMENTO:
                if(notification.getV() > 0){

                }else {
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                    return;
                }
                if(notification.getV() <= 0)
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            case NOTIFICATION_TIPO_RECEITA:
                if(notification.getId() > 0){

                }else
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
            // Contact-type notifications need no id and never show the toast.
            case NOTIFICATION_TIPO_FALE_CONOSCO:
                break;
            // Types without their own case, including unlisted codes, show the toast only when id
            // is 0 or less; for example type 9 with id 0 shows it, and type 2 with id 5 does not.
            case NOTIFICATION_TIPO_NONE:
            case NOTIFICATION_TIPO_POST_MURAL:
            default:
                if(notification.getId() <= 0)
                    Toast.makeText(getContext(), R.string.notification_cant_redirect, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
