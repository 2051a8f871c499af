/*
 * Lists a fixed catalog of 34 product documents, filters it as the user types, and opens the
 * chosen PDF in an external viewer. Each PojoInfo carries an id, a display title and the asset
 * file name, and the floating button opens one fixed document. Opening goes through
 * abrirPDFinterno, which uses the copy in app-private storage if one exists. Otherwise it calls
 * CopiarAssetsToSD, which copies the asset out with copiarFile and opens the copy. The adapter
 * lives in a static field and is filtered directly by the search field's watcher.
 */
package com.evrevia.spineart.Informacion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterInfo;
import com.evrevia.spineart.UTILS.POJOs.PojoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class InformacionLista extends Activity {
    //Variable globales
    String nombrePDF;
    EditText ediTextBusqueda;
    private ListView listView;
    ArrayList<PojoInfo> listadoCategorias;
    FloatingActionButton botonFlotante;
    /**
     * Static, so it is one field shared by every instance of this activity; each run of
     * rellenarListaManual replaces it.
     */
    public static ItemAdapterInfo adapter;
    SharedPreferences.Editor editor;
    SharedPreferences preferencesLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature inside fullScreen must come before setContentView.
        fullScreen();
        setContentView(R.layout.informacion_lista);
        findViewByIds();
        // The list has no adapter yet at this point, so its rows are created later and this walk
        // does not reach them; only the ListView itself gets a listener.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        rellenarListaManual();
    }

    /**
     * Método para ocultar el teclado al pulsar fuera del edittext
     */
    public void ocultarTecladoTouchScreen (View view) {
        //Ocultar teclado al pulsar en otra parte del layout
        if (!(view instanceof EditText)) {
            // Non-EditText views get the listener, so the search field keeps its keyboard when
            // touched; returning false leaves list taps working.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) InformacionLista.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View foco = InformacionLista.this.getCurrentFocus();
                    if (foco != null) {
                        inputMethodManager.hideSoftInputFromWindow(foco.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }

        // Depth-first recursion into every child of each layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds(){
        listView = (ListView) findViewById(R.id.listaInformacion);
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);

        //boton flotante, abre el PDF de loaners
        botonFlotante = (FloatingActionButton) findViewById(R.id.botonFlotante);
        botonFlotante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always the same fixed file name, independent of the list and of the search text.
                nombrePDF = "loaners_2018_V2.pdf";
                abrirPDFinterno(nombrePDF);

            }
        });
    }

    public void rellenarListaManual(){

        listadoCategorias = new ArrayList<PojoInfo>();

        // The file names do not follow one pattern: the first three use hyphens and spaces, the
        // later ones underscores. Each third argument must therefore match its asset name exactly,
        // case included.
        listadoCategorias.add(new PojoInfo(1,"ANATOMIA DE LA COLUMNA","01-ANATOMIA DE LA COLUMNA.pdf"));
        listadoCategorias.add(new PojoInfo(2,"BAGUERA C","02-BAGUERA C.pdf"));
        listadoCategorias.add(new PojoInfo(3,"BAGUERA L","03-BAGUERA L.pdf"));
        listadoCategorias.add(new PojoInfo(4,"BELLAFUSE INSERTER","04_BELLAFUSE_INSERTER.pdf"));
        listadoCategorias.add(new PojoInfo(5,"BELLAFUSE LAMINA","05_BELLAFUSE_LAMINA.pdf"));
        listadoCategorias.add(new PojoInfo(6,"BGEL","06_BGEL.pdf"));
        listadoCategorias.add(new PojoInfo(7,"CORBONE GEL","07_CORBONE_GEL.pdf"));
        listadoCategorias.add(new PojoInfo(8,"FLYER PRODUCTOS","08_FLYER_PRODUCTOS.pdf"));
        listadoCategorias.add(new PojoInfo(9,"FOLLETO ESTERILIDAD","09_FOLLETO_ESTERILIDAD.pdf"));
        listadoCategorias.add(new PojoInfo(10,"GENESIS 1","10_GENESIS_1.pdf"));
        listadoCategorias.add(new PojoInfo(11,"JULIET AN","11_JULIET_AN.pdf"));
        listadoCategorias.add(new PojoInfo(12,"JULIET PO OL","12_JULIET_PO_OL.pdf"));
        listadoCategorias.add(new PojoInfo(13,"JULIET Ti PO-OL","13_JULIET_Ti_PO_OL.pdf"));
        listadoCategorias.add(new PojoInfo(14,"JULIET Ti TL","14_JULIET_Ti_TL.pdf"));
        listadoCategorias.add(new PojoInfo(15,"JULIET LL","15_JULIET_LL.pdf"));
        listadoCategorias.add(new PojoInfo(16,"JULIET TL","16_JULIET_TL.pdf"));
        listadoCategorias.add(new PojoInfo(17,"MIXBONE GEL","17_MIX_BONE_GEL.pdf"));
        listadoCategorias.add(new PojoInfo(18,"PEDIESTIK","18_PEDIESTIK.pdf"));
        listadoCategorias.add(new PojoInfo(19,"PERLA","19_PERLA.pdf"));
        listadoCategorias.add(new PojoInfo(20,"POCKETGUIDE","20_POCKET_GUIDE.pdf"));
        listadoCategorias.add(new PojoInfo(21,"RETRACTOR MIS","21_RETRACTOR_MIS.pdf"));
        listadoCategorias.add(new PojoInfo(22,"RETRACTOR OTELO","22_RETRACTOR_OTELO.pdf"));
        listadoCategorias.add(new PojoInfo(23,"RETRACTOR OTELO LL","23_RETRACTOR_OTELO_ll.pdf"));
        listadoCategorias.add(new PojoInfo(24,"ROMEO2 DEG","24_ROMEO2_DEG.pdf"));
        listadoCategorias.add(new PojoInfo(25,"ROMEO2 LC","25_ROMEO2_LC.pdf"));
        listadoCategorias.add(new PojoInfo(26,"ROMEO2 MIS","26_ROMEO2_MIS.pdf"));
        listadoCategorias.add(new PojoInfo(27,"ROMEO2 PAD","27_ROMEO2_PAD.pdf"));
        listadoCategorias.add(new PojoInfo(28,"SCARLET AC-T","28_SCARLET_AC_T.pdf"));
        listadoCategorias.add(new PojoInfo(29,"TEKTONA","29_TEKTONA.pdf"));
        listadoCategorias.add(new PojoInfo(30,"TRYPTIK 2","30_TRIPTIK_2.pdf"));
        listadoCategorias.add(new PojoInfo(31,"TRYPTIK CA-CC","31_TRYPTIK_CA_CC.pdf"));
        listadoCategorias.add(new PojoInfo(32,"TRYPTIK LA","32_TRYPTIK_LA.pdf"));
        listadoCategorias.add(new PojoInfo(33,"TRYPTIK MC","33_TRYPTIK_MC.pdf"));
        listadoCategorias.add(new PojoInfo(34,"TRYPTIK PL","34_TRYPTIK_PL.pdf"));

        // Built from listadoCategorias; which rows show is then decided by the adapter's filter.
        adapter = new ItemAdapterInfo(this,listadoCategorias);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // getUrl returns the asset file name passed as the third PojoInfo argument, not a
                // web address.
                nombrePDF = listadoCategorias.get(i).getUrl();
                abrirPDFinterno(nombrePDF);

            }
        });

        //implementamos el buscador de la lista(mirando en el listado de productos la palabra introducida)
        ediTextBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before the edit and so filters by the previous text; onTextChanged then
                // filters again by the new text, which is what the list ends up showing.
                String busqueda=ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(busqueda);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lowercased with the default locale, so typing "Jul" filters with "jul"; how that
                // string is matched against rows is up to adapter.filter.
                String busqueda=ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(busqueda);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void abrirPDFinterno(String nombrePDF){
        // Looks in getFilesDir(), where CopiarAssetsToSD writes, so after the first successful
        // open each document is read from its copy. The name must contain no path separator, or
        // getFileStreamPath throws.
        File file = getApplicationContext().getFileStreamPath(nombrePDF);

        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Grants the external viewer read access to the content URI of an otherwise
                // app-private file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                 // The authority must match the FileProvider configured for the app, or
                 // getUriForFile throws IllegalArgumentException.
                 Uri pdfURI = FileProvider.getUriForFile(
                        this,
                        "com.evrevia.spineart.provider",
                     file);
                intent.setDataAndType(pdfURI, "application/pdf");
                // When no app handles application/pdf, resolveActivity returns null: nothing opens
                // and the no-reader toast is shown.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(InformacionLista.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(InformacionLista.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }
        } else {
            // First open of this document: it is copied out of the assets and opened in the same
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
            // A name with no matching asset throws FileNotFoundException here, before any output
            // file exists, and ends in the not-found toast.
            streamPDF = assets.open(nombrePDF);
            //Creamos el nuevo fichero donde copiaremos toda la informacion
            OutputStream fout = openFileOutput(filePDF.getName(), Context.MODE_PRIVATE);
            // On an IOException, copiarFile closes both streams before rethrowing, so these close
            // calls run only after a complete copy.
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
                    Toast.makeText(InformacionLista.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(InformacionLista.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(InformacionLista.this, "No hay lector de PDF instalado", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "No se ha encontrado el PDF", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Deletes the partial copy, so a later tap does not see it through file.exists() and
            // open a truncated PDF.
            deleteFile(nombrePDF);
            Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recorrer el flujo de información capturado y escribirlo en el nuevo
     */
    private void copiarFile(InputStream streamPDF, OutputStream fout) throws IOException {
        // Copies in chunks of up to 1024 bytes, writing only the count actually read; for a
        // 3000-byte asset the writes are 1024, 1024 and 952 bytes, and then read returns -1.
        byte[] buffer = new byte[1024];
        int cantidadDatos=0;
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

    private void inicializarSharedPreferences() {

        // Loads the app-private preferences file named by a string resource and keeps an editor on
        // it.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen(){
        // Must run before setContentView, because the title feature cannot be changed once the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
