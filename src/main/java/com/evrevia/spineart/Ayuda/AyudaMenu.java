/*
 * Shows a three-entry help menu (video, PDF manual and contact) and dispatches a tap on an entry
 * only while a network is connected. The video entry opens a vnd.youtube URI through ACTION_VIEW,
 * and the contact entry starts AyudaMail. The PDF entry goes through abrirPDFinterno, which opens
 * the PDF from app-private storage when it is already there. Otherwise CopiarAssetsToSD copies it
 * out of the APK assets with copiarFile and then opens the copy. Both open paths build a content
 * URI through the same FileProvider authority and grant the viewer read access to it.
 */
package com.evrevia.spineart.Ayuda;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AyudaMenu extends Activity {

    private ListView listView;
    ArrayList<PojoLoaners> listadoCategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so fullScreen runs first.
        fullScreen();
        setContentView(R.layout.ayuda_menu);
        findViewByIds();
        // Hides the keyboard on touches outside text fields anywhere in the window tree.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

    }

    /**
     * Método para ocultar el teclado al pulsar fuera del edittext
     */
    public void ocultarTecladoTouchScreen (View view) {
        //Ocultar teclado al pulsar en otra parte del layout
        if (!(view instanceof EditText)) {
            // Non-EditText views get the listener; because it returns false, their own clicks and
            // list taps still fire.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) AyudaMenu.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View foco = AyudaMenu.this.getCurrentFocus();
                    if (foco != null) {
                        inputMethodManager.hideSoftInputFromWindow(foco.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }

        // Depth-first recursion, so children of nested layouts are reached as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds(){

        listView = (ListView) findViewById(R.id.listaCategorias);
        // The list is filled during view binding, so listView must be looked up first.
        rellenarListaManual();

    }

    public void rellenarListaManual(){

        listadoCategorias = new ArrayList<PojoLoaners>();

        // The ids here start at 1, but cambiaActivity switches on the 0-based row position: VIDEO
        // is position 0, PDF is 1 and CONTACTO is 2. Reordering these adds changes which action
        // each row triggers.
        listadoCategorias.add(new PojoLoaners(1,"VIDEO"));
        listadoCategorias.add(new PojoLoaners(2,"PDF"));
        listadoCategorias.add(new PojoLoaners(3,"CONTACTO"));

        ItemAdapterLoaners itemAdapterLoaners = new ItemAdapterLoaners(this,listadoCategorias);
        listView.setAdapter(itemAdapterLoaners);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the row position, not the PojoLoaners id.
                cambiaActivity(i);
            }
        });
    }

    public void cambiaActivity(int position){
        // The connectivity check wraps all three entries, so with no network even the bundled PDF
        // and the mail screen stay closed and only the toast is shown.
        if (verificarConexion()){
            // A position outside 0 to 2 matches no case and does nothing.
            switch (position){
                case 0:
                    {
                    // The same video id goes into the URI and into the VIDEO_ID extra, together
                    // with the force_fullscreen flag.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "GkLGRG-t7zA"));
                    intent.putExtra("force_fullscreen",true);
                    intent.putExtra("VIDEO_ID", "GkLGRG-t7zA");
                    startActivity(intent);
                    }
                    break;
                case 1:

                    abrirPDFinterno("AYUDA.pdf");

                    break;
                case 2:
                    startActivity(new Intent(getApplicationContext(),AyudaMail.class));
                    break;
            }
        }else {
            Toast.makeText(this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    private void abrirPDFinterno(String nombrePDF){
        // getFileStreamPath resolves the name inside getFilesDir(), the same directory
        // openFileOutput writes to in CopiarAssetsToSD, so once the file is copied later taps find
        // it here.
        File file = getApplicationContext().getFileStreamPath(nombrePDF);

        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the external viewer open the content URI even though the
                // file itself lives in app-private storage.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri pdfURI = FileProvider.getUriForFile(
                        this,
                        "com.evrevia.spineart.provider",
                        file);
                intent.setDataAndType(pdfURI, "application/pdf");
                // With no app for application/pdf, resolveActivity returns null: nothing opens and
                // the no-reader toast is shown.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(AyudaMenu.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(AyudaMenu.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }
        } else {
            // First open of this PDF: the asset is copied out and the copy is opened in the same
            // call.
            CopiarAssetsToSD(nombrePDF);
        }
    }

    private void CopiarAssetsToSD(String nombrePDF) {
        AssetManager assets = this.getAssets();
        //Cogemos el Fichero.
        File filePDF = new File(this.getFilesDir(), nombrePDF);

        //Cogemos el flujo de informacion.
        InputStream streamPDF;

        try {
            // A missing asset throws FileNotFoundException here, before any output file is opened,
            // and it ends in the not-found toast.
            streamPDF = assets.open(nombrePDF);
            //Creamos el nuevo fichero donde copiaremos toda la informacion
            OutputStream fout = openFileOutput(filePDF.getName(), Context.MODE_PRIVATE);
            // The streams are closed here only after a successful copy; on an IOException,
            // copiarFile closes both itself before rethrowing.
            copiarFile(streamPDF, fout);
            streamPDF.close();
            fout.flush();
            fout.close();


            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri pdfURI = FileProvider.getUriForFile(
                        this,
                        "com.evrevia.spineart.provider",
                        filePDF);
                intent.setDataAndType(pdfURI, "application/pdf");
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(AyudaMenu.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AyudaMenu.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(AyudaMenu.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "No se ha encontrado el PDF", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Removes a partly written copy, so the next tap does not find it through
            // file.exists() and try to open a truncated PDF.
            deleteFile(nombrePDF);
            Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recorrer el flujo de información capturado y escribirlo en el nuevo
     */
    private void copiarFile(InputStream streamPDF, OutputStream fout) throws IOException {
        // Reads up to 1024 bytes per pass and writes exactly the count read, so the last, shorter
        // chunk carries no stale bytes; read returns -1 at the end of the stream. For example, a
        // 2500-byte asset is written in chunks of 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int cantidadDatos = 0;
        try {
            while ((cantidadDatos=streamPDF.read(buffer))!=-1){
                fout.write(buffer,0,cantidadDatos);
            }
        } catch (IOException e) {
            streamPDF.close();
            fout.close();
            throw e;
        }
    }

    private void fullScreen(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True only when there is an active network and it reports connected; a null network info
     * counts as offline.
     */
    public boolean verificarConexion() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        return isConnected;
    }
}
