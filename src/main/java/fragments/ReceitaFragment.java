/*
 * Shows one recipe fetched by id. onCreate reads the id and the isRecipe flag from the arguments,
 * and onCreateView builds the ViewHolder, sets up both WebViews and starts the request. The
 * callback hands the parsed ReceitaData to setRecipe, which fills the title, the HTML body, and
 * either a video iframe or a plain image. The menu item opens the recipe's PDF on the server,
 * while a separate path asks for storage permissions, saves the PDF through DownloadFile on a
 * background thread and then offers it through a share intent. The pdf field is shared by the
 * menu, the permission callback and setRecipe, and holds null until setRecipe copies the recipe's
 * file name into it.
 */
package fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alvevan.spfcapp.R;
import com.google.gson.Gson;

import data.ReceitaData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.FileDownloader;
import utils.UTILS;

public class ReceitaFragment extends MainFragment {

    ViewHolder mHolder;
    public ReceitaFragment() {}
    /**
     * File name of the recipe's PDF, appended to CONSTANTS.serverContentPDFs both when opening and
     * when downloading.
     */
    String pdf;
    /**
     * Kept from onCreateOptionsMenu so setRecipe can hide the PDF item; while it is null the item
     * is never hidden.
     */
    Menu menu;
    /**
     * Defaults isRecipe to true, so the recipe request is the one sent.
     */
    public ReceitaFragment(int receitaID) {
       this(receitaID, true);
    }
    /**
     * The fields are set here for immediate use, and onCreate later reads the same values back
     * from the arguments.
     */
    public ReceitaFragment(int receitaID, boolean isRecipe) {
        this.recipeID = receitaID;
        this.isRecipe = isRecipe;
        // The system makes the fragment again through the empty constructor and these arguments.
        Bundle args = new Bundle();
        args.putInt("id", receitaID);
        args.putBoolean("isRecipe", isRecipe);
        setArguments(args);
    }

    boolean isRecipe = true;
    /**
     * Used only when the arguments carry no id.
     */
    int recipeID =383;
    String search ="";
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending download.
     */
    private static final int RQ_PERMISSIONS_STORAGE = 0;

    /**
     * The download resumes only when every requested permission was granted; a single refusal, or
     * an empty result from an interrupted request, shows the toast and stops.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RQ_PERMISSIONS_STORAGE:
                if(grantResults.length > 0){

                    for (int i: grantResults) {
                        if(i != PackageManager.PERMISSION_GRANTED){
                            Toast.makeText(getContext(), R.string.error_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // An empty file name means there is nothing to download.
                    if(!pdf.isEmpty())
                      DownloadPDF(pdf);

                }else Toast.makeText(getContext(), R.string.error_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Argument values win over the field values, so a fragment rebuilt through the empty
     * constructor gets back the same id and flag; the current fields act as fallbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the PDF item never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            recipeID = getArguments().getInt("id", recipeID);
            isRecipe = getArguments().getBoolean("isRecipe", isRecipe);
        }
    }
    /**
     * The request is asynchronous, but initVars runs first so that both WebViews are configured
     * before setRecipe loads content into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =inflater.inflate(R.layout.fragment_receita, container, false);
        mHolder = new ViewHolder(root);
        initVars();
        loadRecipe(recipeID);
        initAction();
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the PDF item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_pdf) {
            OpenPDF(pdf);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns on JavaScript in both WebViews and registers MyJavaScriptInterface under the name
     * AndroidFunction, the name called by the onclick handlers that loadHtmlEmbed writes. It
     * returns early without a host activity, because the bridge needs that context.
     */
    void initVars(){
        if(getLifecycleActivity() ==null)
            return;

        mHolder.webViewImagem.getSettings().setJavaScriptEnabled(true);
        mHolder.webViewImagem.getSettings().setDefaultTextEncodingName("utf-8");
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(getLifecycleActivity());
        mHolder.webviewContent.addJavascriptInterface(mjsi, "AndroidFunction");
        mHolder.webviewContent.getSettings().setDefaultTextEncodingName("utf-8");
        mHolder.webviewContent.getSettings().setJavaScriptEnabled(true); //enable javascript
    }

    void initAction(){
        if(getLifecycleActivity() ==null)
            return;

        mHolder.calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sends the id as the only parameter. isRecipe selects one of two AsyncOperation requests
     * whose callbacks are identical: each passes a response with Status 200 and an Object to
     * setRecipe. Errors and any other status are ignored, so the views stay as inflated.
     */
    private void loadRecipe(int recipeID) {
        if(getLifecycleActivity() ==null)
            return;

        Hashtable<String,Object> params = new Hashtable<>();
        params.put("id",recipeID);

        if (isRecipe){
            new AsyncOperation(getLifecycleActivity(), 152,0, new AsyncOperation.IAsyncOpCallback() {
                @Override
                public void CallHandler(int status, JSONObject response, boolean isSuccess) {
                    if(isSuccess)
                        OnAsyncOperationSuccess(status,response);
                    else
                        OnAsyncOperationError(status,response);
                }

                @Override
                public void OnAsyncOperationSuccess(int status, JSONObject response) {
                    Log.d("Recipe-Menu",response.toString());
                    try {
                        // Both checks must pass; a missing Status key throws a JSONException,
                        // which is only printed.
                        if (response.getInt("Status") == 200)
                            if (response.has("Object")) {
                                // The Object value is turned back into JSON text and parsed by
                                // Gson into ReceitaData.
                                ReceitaData receita = new Gson().fromJson(response.get("Object").toString(),ReceitaData.class);

                                if (receita != null) {
                                    setRecipe(receita);
                                }
                            }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnAsyncOperationError(int status, JSONObject response) {

                }
            }).execute(params);
        }else {
            new AsyncOperation(getLifecycleActivity(), 76,0, new AsyncOperation.IAsyncOpCallback() {
                @Override
                public void CallHandler(int status, JSONObject response, boolean isSuccess) {
                    if(isSuccess)
                        OnAsyncOperationSuccess(status,response);
                    else
                        OnAsyncOperationError(status,response);
                }

                @Override
                public void OnAsyncOperationSuccess(int status, JSONObject response) {
                    Log.d("Recipe-Menu",response.toString());
                    try {
                        if (response.getInt("Status") == 200)
                            if (response.has("Object")) {
                                ReceitaData receita = new Gson().fromJson(response.get("Object").toString(),ReceitaData.class);

                                if (receita != null) {
                                    setRecipe(receita);
                                }
                            }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnAsyncOperationError(int status, JSONObject response) {

                }
            }).execute(params);
        }
    }

    /**
     * Each part is applied only when present, so a missing title, text or image leaves that view
     * as laid out.
     */
    void setRecipe(ReceitaData receita){
        if(getLifecycleActivity() ==null)
            return;

        // A missing PDF hides the menu item when the menu exists. Otherwise the name, possibly
        // null, is stored, and OpenPDF shows the no-PDF toast when it is null.
        if(receita.getPdf() ==null && menu !=null)
            menu.findItem(R.id.menu_pdf).setVisible(false);
        else
            this.pdf = receita.getPdf();


        // Only the value 1 shows the calculator button.
        if(receita.getCalc() ==1)
            mHolder.calc.setVisibility(View.VISIBLE);

        if(receita.getTitulo() !=null)
            mHolder.nome.setText(receita.getTitulo());

        if(receita.getTexto() !=null)
            loadHtmlEmbed(receita.getTexto());

        // A non-empty video URL is framed in an iframe and the image view is left as laid out.
        // Otherwise the video WebView is removed and the static image loads through
        // UTILS.getImageAt.
        if (receita.getVideo() !=null && receita.getVideo().length() >0){
            String html = "<iframe width=\"100%\" height=\"315\" src=\""+receita.getVideo() +"\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
            mHolder.webViewImagem.getSettings().setJavaScriptEnabled(true);
            mHolder.webViewImagem.loadData(html, "text/html", "utf-8");
        }else {
            mHolder.webViewImagem.setVisibility(View.GONE);
            if(receita.getImg() !=null)
                UTILS.getImageAt(activity,receita.getImg(),mHolder.recipeImagem);
        }
    }

    /**
     * Wraps the recipe HTML in a page and makes each image clickable through the JavaScript bridge.
     * @param data String
     */
 private void loadHtmlEmbed(String data)    {
        try {
            StringBuilder htmlBuilder = new StringBuilder();
            htmlBuilder.append("<!DOCTYPE html>");
            htmlBuilder.append("<html>");
            // Fixes the zoom scale at 1 so the user cannot pinch-zoom the recipe text.
            htmlBuilder.append("<head> <meta name=\"viewport\" " +
                    "content=\"width=100, initial-scale=1, maximum-scale=1.0, " +
                    "minimum-scale=1.0, shrink-to-fit=no\" /> </head>");
            htmlBuilder.append("<body>");
            // Makes span elements full-width blocks so inline content wraps within the screen.
            htmlBuilder.append("<style> span { display: block; " +
                    "max-width: 100%; height: auto; } </style>");
            List<String> tags= new ArrayList<>();
            String img="<img src=\"";
            // Collects each image source found between the text <img src=" and the next quote.
            tags = UTILS.getStringsBetweenStrings(data,img,"\"");
            for(int i=0;i<tags.size();i++) {
                // For the source a.jpg, the tag becomes <img src="a.jpg"
                // onclick="AndroidFunction.expand('a.jpg')">: the inserted quote closes src early
                // and the original closing quote ends onclick. Pattern.quote and
                // Matcher.quoteReplacement keep dots, dollar signs and backslashes in the URL
                // literal.
                data = data.replaceFirst(Pattern.quote(tags.get(i)), Matcher.quoteReplacement(String.format("%s\" onclick=\"AndroidFunction.expand('%s')", tags.get(i), tags.get(i))));
            }
            htmlBuilder.append(data);
            // Page-level wrapper that forwards to the bridge method of the same name.
            htmlBuilder.append("\n" +
                    "<script language=\"javascript\">\n" +
                    "function expand(str) {\n" +
                    "    AndroidFunction.expand(str);\n" +
                    "}\n" +
                    "</script>");
            htmlBuilder.append("</body>");
            htmlBuilder.append("</html>");
            String htmlDocument = htmlBuilder.toString();
            // A wide viewport together with overview mode zooms out so the whole page width fits
            // the view.
            mHolder.webviewContent.getSettings().setUseWideViewPort(true);
            mHolder.webviewContent.getSettings().setLoadWithOverviewMode(true);
            // Without base64 the data is read as a URL: "%" starts an escape and "#" ends the page.
            mHolder.webviewContent.loadData(htmlDocument.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);
            Log.d("Html-builder", htmlDocument);
        }catch (Exception ex){
            UTILS.DebugLog("Error",ex);
        }
}


    public class MyJavaScriptInterface {

        Context mContext;
        MyJavaScriptInterface(Context c) {
            mContext = c;}

        /**
         * Receives the source URL of the clicked image and packs it into a Bundle under the key
         * media.
         */
        @JavascriptInterface
        public void expand(String media)
        {
            Bundle b = new Bundle();
            b.putString("media", media);
            Message msg = new Message();
            msg.setData(b);

        }
    }


    /**
     * A null or empty name shows a toast; otherwise the full server URL is handed to whichever app
     * handles ACTION_VIEW for it.
     */
    private void OpenPDF(String fileName){
        if(fileName == null || fileName.length() <=0) {
            Toast.makeText(getContext(), getString(R.string.no_pdf_available), Toast.LENGTH_SHORT).show();
            return;
        }

        String url =CONSTANTS.serverContentPDFs+fileName;
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    /**
     * Runtime permission checks apply only from Android M. Below that level the download starts
     * directly. At M or above, if any checked permission is missing, AskForMediaPermission asks
     * for them, and onRequestPermissionsResult resumes using the pdf field rather than this
     * argument.
     */
    void CallDownloadPdf(String fileName){
        if(fileName  == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            AskForMediaPermission();
        } else {
            DownloadPDF(fileName);
        }

    }

    /**
     * The URL uses the raw name, while the saved name is decoded twice: a doubly escaped A%2520B
     * becomes A%20B and then A B.
     */
    public void DownloadPDF(String fileName){
        Toast.makeText(getContext(), getString(R.string.downloading), Toast.LENGTH_SHORT).show();

        String url =CONSTANTS.serverContentPDFs+fileName;

        String file = null;
        try {
           file  = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            file  = URLDecoder.decode(file, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            file = null;
        }

        // Underscores in the name from UTILS.getNameFromFile become spaces in the saved file name.
        String name = UTILS.getNameFromFile(file).replace("_", " ");
        new DownloadFile().execute(url,name);

    }

    /**
     * The answer arrives in onRequestPermissionsResult under RQ_PERMISSIONS_STORAGE.
     */
    void AskForMediaPermission(){
        ActivityCompat.requestPermissions(getLifecycleActivity(), new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RQ_PERMISSIONS_STORAGE);
    }

    /**
     * Async Task to download file from URL
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        /**
         * Path of the saved file, written in doInBackground and read in onPostExecute; an empty
         * value means nothing usable was saved.
         */
        private String pdfFileName;

        public DownloadFile(){
            pdfFileName ="";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... f_url) {
            // The parameters arrive in the order passed by DownloadPDF: the URL first, then the
            // file name.
            String fileURL = f_url[0];
            String fileNane = f_url[1];

            // Files go to a fixed folder under external storage, created on first use. If mkdirs
            // fails, nothing is written and onPostExecute reports the error.
            File direct = new File(Environment.getExternalStorageDirectory() + "/Puratos/PDFs/Essentials/");

            boolean success = true;
            if(!direct.exists())
                success = direct.mkdirs();

            if(success){
                File pdf = new File(direct, fileNane);
                try {
                    // The canonical-path check rejects names that climb out of the folder, such as
                    // ../x.pdf, returning with pdfFileName still empty.
                    if (!pdf.getCanonicalPath().startsWith(direct.getCanonicalPath() + File.separator))
                        return null;

                    pdfFileName = pdf.getPath();
                    pdf.createNewFile();
                    FileDownloader.downloadFile(fileURL,pdf);
                } catch (IOException e) {
                    e.printStackTrace();
                    // onPostExecute then reports the error instead of sharing the unfinished file.
                    pdfFileName = "";
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs a recorded path plus a file that exists and is non-empty; anything
            // else shows the error toast.
            if(pdfFileName !=null && !pdfFileName.isEmpty()) {
                File pdfFile = new File(pdfFileName);
                if(pdfFile.exists() && pdfFile.length() > 0) {
                    Toast.makeText(getContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
                    ShareDownloadedPDF(pdfFile);
                    return;
                }
            }

            Toast.makeText(getContext(), getString(R.string.download_error), Toast.LENGTH_SHORT).show();
        }

    }

    void ShareDownloadedPDF(File file){
        Uri uri = null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        else
            uri = Uri.fromFile(file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // The intent is sent without a chooser; when no app accepts a PDF, the exception
            // becomes a toast.
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.error_no_pdf_reader), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the views once per inflated root so that later calls reuse the references.
     */
    class ViewHolder{
        TextView nome;
        Button calc;
        ImageView recipeImagem;
        WebView webviewContent;
        WebView webViewImagem;

        public ViewHolder(View root){
            nome = root.findViewById(R.id.recipe_nome);
            calc = root.findViewById(R.id.btn_calculadora);
            recipeImagem =  root.findViewById(R.id.img_receita_imagem);
            webViewImagem = root.findViewById(R.id.web_receita_imagem);
            webviewContent = root.findViewById(R.id.web_receita);
        }
    }
}
