/*
 * Shows a titled list of PDF documents chosen by a category code from the launching intent, and
 * opens the tapped one in an external PDF viewer. onCreate reads the title and code, sets up a
 * full-screen window, binds the views and builds the list. A row tap passes that row's file name
 * to abrirPDFinterno. If the file is already in internal storage it is shared through a
 * FileProvider URI. Otherwise CopiarAssetsToSD first copies it from the APK assets and then
 * launches the viewer, so the first tap on a document does the copy and later taps reuse it.
 */
package com.evrevia.spineart.RecordatorioAnatomico;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterInfo;
import com.evrevia.spineart.UTILS.POJOs.PojoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RecordatorioAnatomicoLista extends Activity {

    /**
     * Login preferences and their editor, filled by inicializarSharedPreferences.
     */
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    Bundle bundle;
    String titulo;
    TextView tv_titulo;
    /**
     * Category code sent as a string such as "3"; rellenarListaManual compares it with "1" to "12"
     * to choose which documents to list.
     */
    String posicion;

    private ListView listView;
    ArrayList<PojoInfo> listadoCategorias;
    public static ItemAdapterInfo adapter;

    /**
     * File name of the last tapped row, as passed to abrirPDFinterno.
     */
    String nombrePDF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are keyed by string resources that the launching screen also uses; with no
        // extras, titulo and posicion stay null.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            titulo=bundle.getString(getString(R.string.bundle_titulo_lista_pdf));
            posicion=bundle.getString(getString(R.string.bundle_posicion_recordatorio));
        }
        // The no-title feature has to be requested before setContentView, or Android throws an
        // exception, so fullScreen runs first.
        fullScreen();
        setContentView(R.layout.recordatorio_anatomico_lista);

        // The views exist only after setContentView, and the title text set here must already have
        // been read from the extras.
        findViewByIds();

        rellenarListaManual();
    }

    private void findViewByIds() {
        listView = (ListView) findViewById(R.id.listaInformacion);
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_titulo.setText(titulo);
    }

    /**
     * Builds the rows for the current code and binds them through a new ItemAdapterInfo. Each row
     * holds a sequence number starting at 1, a display label and an asset file name. For example,
     * code "7" gives four rows, and the third is built with "26_ROMEO2_MIS.pdf".
     */
    public void rellenarListaManual(){

        listadoCategorias = new ArrayList<>();

        // Codes are compared as text with equals, so "07" or " 7" match no branch and fall through
        // to the final else.
        if(posicion.equals("1")){
            listadoCategorias.add(new PojoInfo(1,"FLYER PRODUCTOS", "08_FLYER_PRODUCTOS.pdf"));
            listadoCategorias.add(new PojoInfo(2,"POCKETGUIDE", "20_POCKET_GUIDE.pdf"));
            listadoCategorias.add(new PojoInfo(3,"ANATOMIA DE LA COLUMNA", "01-ANATOMIA DE LA COLUMNA.pdf"));
        }
        else if(posicion.equals("2")){
            listadoCategorias.add(new PojoInfo(1,"TRYPTIK LA", "32_TRYPTIK_LA.pdf"));
            listadoCategorias.add(new PojoInfo(2,"PERLA", "19_PERLA.pdf"));
        }else if(posicion.equals("3")){
            listadoCategorias.add(new PojoInfo(1,"SCARLET AC-T", "28_SCARLET_AC_T.pdf"));
            listadoCategorias.add(new PojoInfo(2,"TRYPTIK CA-CC", "31_TRYPTIK_CA_CC.pdf"));
            listadoCategorias.add(new PojoInfo(3,"TRYPTIK MC", "33_TRYPTIK_MC.pdf"));
            listadoCategorias.add(new PojoInfo(4,"TRYPTIK PL", "34_TRYPTIK_PL.pdf"));
            listadoCategorias.add(new PojoInfo(5,"TRYPTIK 2", "30_TRIPTIK_2.pdf"));
        }else if(posicion.equals("4")){
            listadoCategorias.add(new PojoInfo(1,"BAGUERA C", "02-BAGUERA C.pdf"));
        }else if(posicion.equals("5")){
            listadoCategorias.add(new PojoInfo(1,"TEKTONA", "29_TEKTONA.pdf"));
        }else if(posicion.equals("6")){
            listadoCategorias.add(new PojoInfo(1,"ROMEO2 LC", "25_ROMEO2_LC.pdf"));
        }else if(posicion.equals("7")){
            listadoCategorias.add(new PojoInfo(1,"RETRACTOR OTELO", "22_RETRACTOR_OTELO.pdf"));
            listadoCategorias.add(new PojoInfo(2,"RETRACTOR MIS", "21_RETRACTOR_MIS.pdf"));
            listadoCategorias.add(new PojoInfo(3,"ROMEO2 MIS", "26_ROMEO2_MIS.pdf"));
            listadoCategorias.add(new PojoInfo(4,"ROMEO2 PAD", "27_ROMEO2_PAD.pdf"));
        }else if(posicion.equals("8")){
            listadoCategorias.add(new PojoInfo(1,"BGEL", "06_BGEL.pdf"));
            listadoCategorias.add(new PojoInfo(2,"BELLAFUSE INSERTER", "04_BELLAFUSE_INSERTER.pdf"));
            listadoCategorias.add(new PojoInfo(3,"BELLAFUSE LAMINA", "05_BELLAFUSE_LAMINA.pdf"));
            listadoCategorias.add(new PojoInfo(4,"CORBONE GEL", "07_CORBONE_GEL.pdf"));
            listadoCategorias.add(new PojoInfo(5,"GENESIS 1", "10_GENESIS_1.pdf"));
            listadoCategorias.add(new PojoInfo(6,"MIXBONE GEL", "17_MIX_BONE_GEL.pdf"));
            listadoCategorias.add(new PojoInfo(7,"PEDIESTIK", "18_PEDIESTIK.pdf"));
        }else if(posicion.equals("9")){
            listadoCategorias.add(new PojoInfo(1,"ROMEO2 DEG", "24_ROMEO2_DEG.pdf"));
        }else if(posicion.equals("10")){
            listadoCategorias.add(new PojoInfo(1,"JULIET PO OL", "12_JULIET_PO_OL.pdf"));
            listadoCategorias.add(new PojoInfo(2,"JULIET TL", "16_JULIET_TL.pdf"));
            listadoCategorias.add(new PojoInfo(3,"JULIET AN", "11_JULIET_AN.pdf"));
            listadoCategorias.add(new PojoInfo(4,"JULIET Ti PO-OL", "13_JULIET_Ti_PO_OL.pdf"));
            listadoCategorias.add(new PojoInfo(5,"JULIET Ti TL", "14_JULIET_Ti_TL.pdf"));
            listadoCategorias.add(new PojoInfo(6,"JULIET LL", "15_JULIET_LL.pdf"));
        }else if(posicion.equals("11")){
            listadoCategorias.add(new PojoInfo(1,"BAGUERA L", "03-BAGUERA L.pdf"));
        }else if(posicion.equals("12")){
            listadoCategorias.add(new PojoInfo(1,"FOLLETO ESTERILIDAD", "09_FOLLETO_ESTERILIDAD.pdf"));
        }else {
            // Any unmatched code yields one placeholder row whose file name is empty; tapping it
            // still goes through abrirPDFinterno.
            listadoCategorias.add(new PojoInfo(1,"PDF NO VALIDO", ""));
        }
        listView.setAdapter(new ItemAdapterInfo(this,listadoCategorias));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The click position is used directly as an index into listadoCategorias, the same
                // list the adapter was built over.
                nombrePDF=listadoCategorias.get(position).getUrl();

                abrirPDFinterno(nombrePDF);
            }
        });
    }

    /**
     * Looks up the name in the app's private files directory. An existing copy is opened directly;
     * otherwise the asset-copy path runs, and that path also opens the viewer afterwards.
     */
    private void abrirPDFinterno(String nombre) {
        Context context = getApplicationContext();
        File file = context.getFileStreamPath(nombre);

        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The private file is exposed as a content URI under this provider authority. The
                // read-grant flag lets the viewer app open it without access to this app's
                // storage.
                Uri uri = FileProvider.getUriForFile(this, "com.evrevia.spineart.provider", file);
                intent.setDataAndType(uri, "application/pdf");
                PackageManager pm = getApplicationContext().getPackageManager();
                // When no installed app handles application/pdf, the intent is not started and the
                // no-reader toast is shown.
                if (intent.resolveActivity(pm) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }
        } else {
            CopiarAssetsToSD(nombre);
        }
    }

    // Copies the PDF from the assets into internal storage and then opens it
    private void CopiarAssetsToSD(String nombre) {
        AssetManager assetManager = getAssets();
        InputStream in;
        OutputStream out;
        // openFileOutput below writes into the same getFilesDir() directory under file.getName(),
        // so this File names the copy that gets written and later shared.
        File file = new File(getFilesDir(), nombre);
        try {
            in = assetManager.open(nombre);
            out = openFileOutput(file.getName(), Context.MODE_PRIVATE);
            copiarFile(in, out);
            in.close();
            // Both streams are flushed and closed before the viewer starts, so it reads a complete
            // file.
            out.flush();
            out.close();

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "com.evrevia.spineart.provider", file);
                intent.setDataAndType(uri, "application/pdf");
                PackageManager pm = getApplicationContext().getPackageManager();
                if (intent.resolveActivity(pm) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            // Reached when the asset or the output file cannot be opened. This catch must stay
            // above the IOException one: FileNotFoundException is a subclass, and Java rejects the
            // reverse order.
            Toast.makeText(this, "No se ha encontrado el PDF", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed copy may leave a partial file, and abrirPDFinterno only checks that a file
            // exists. Deleting it forces a fresh copy on the next tap.
            deleteFile(nombre);
            Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
     * since the last chunk is usually short: a 2500-byte file goes out as 1024, 1024 and 452.
     * The caller closes both streams; only when the copy fails are they closed here.
     */
    private void copiarFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            in.close();
            out.close();
            throw e;
        }
    }

    /**
     * Opens the login preferences file in private mode and keeps an editor for it in the fields.
     */
    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    /**
     * Removes the title bar and hides the status bar; it must be called before setContentView.
     */
    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
