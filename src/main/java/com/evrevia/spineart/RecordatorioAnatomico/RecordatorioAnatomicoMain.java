/*
 * Presents twelve tappable images, each of which opens RecordatorioAnatomicoLista with a heading
 * and a category code from "1" to "12". onCreate sets a full-screen window, inflates the layout
 * and then wires every image's click listener in findViewByIds. The two extras are keyed by the
 * same string resources the list screen reads back. Each code must match one of that screen's
 * branches, or it shows only its placeholder row.
 */
package com.evrevia.spineart.RecordatorioAnatomico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrevia.spineart.R;

public class RecordatorioAnatomicoMain extends Activity {

    String nombrePDF;

    /**
     * One field per image in the layout, assigned in findViewByIds; the number in each name
     * matches the code its click sends.
     */
    ImageView columna_01;
    ImageView columna_02;
    ImageView columna_03;
    ImageView columna_04;
    ImageView columna_05;
    ImageView columna_06;
    ImageView columna_07;
    ImageView columna_08;
    ImageView columna_09;
    ImageView columna_10;
    ImageView columna_11;
    ImageView columna_12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullScreen requests the no-title feature, which has to happen before setContentView.
        fullScreen();
        setContentView(R.layout.recordatorio_anatomico_main);
        // Listeners can be attached only once the layout is inflated and the images can be found.
        findViewByIds();
    }

    /**
     * Each block looks up one image and attaches a listener that builds an explicit intent to the
     * list screen. The heading extra becomes that screen's title, and the code extra selects its
     * rows. Adding a category means adding an image here plus a matching branch in
     * rellenarListaManual.
     */
    private void findViewByIds() {
        columna_01 = (ImageView) findViewById(R.id.columna_01);
        columna_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names the target class directly and takes only the package from the
                // application context; startActivity itself is called on this activity.
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "VARIOS");
                // Code "1" selects the three-row branch of the list screen.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "1");
                // Each tap starts a new list screen on top of this one; pressing back returns
                // here.
                startActivity(next);
            }
        });

        columna_02 = (ImageView) findViewById(R.id.columna_02);
        columna_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "CERVICAL POSTERIOR FUSION");
                // Code "2" gives two rows; the rows are fixed in code, so every tap shows the same
                // list.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "2");
                startActivity(next);
            }
        });

        columna_03 = (ImageView) findViewById(R.id.columna_03);
        columna_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "CERVICAL IBD");
                // Code "3" gives the five-row branch.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "3");
                startActivity(next);
            }
        });

        columna_04 = (ImageView) findViewById(R.id.columna_04);
        columna_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "CERVICAL DISC PROTHESIS");
                // Codes "4", "5", "6", "9", "11" and "12" each lead to a single-row list.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "4");
                startActivity(next);
            }
        });

        columna_05 = (ImageView) findViewById(R.id.columna_05);
        columna_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "VERTEBRAL FRAGMENT REDUCTION");
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "5");
                startActivity(next);
            }
        });

        columna_06 = (ImageView) findViewById(R.id.columna_06);
        columna_06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "TL/DEFORMITY");
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "6");
                startActivity(next);
            }
        });

        columna_07 = (ImageView) findViewById(R.id.columna_07);
        columna_07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "MINIMALLY INVASIVE SURGERY");
                // Code "7" gives four rows.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "7");
                startActivity(next);
            }
        });

        columna_08 = (ImageView) findViewById(R.id.columna_08);
        columna_08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "BIOLOGICS");
                // Code "8" is the largest branch, with seven rows.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "8");
                startActivity(next);
            }
        });

        columna_09 = (ImageView) findViewById(R.id.columna_09);
        columna_09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "LUMBAR FUSION");
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "9");
                startActivity(next);
            }
        });

        columna_10 = (ImageView) findViewById(R.id.columna_10);
        columna_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "LUMBAR IBD");
                // Code "10" gives six rows.
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "10");
                startActivity(next);
            }
        });

        columna_11 = (ImageView) findViewById(R.id.columna_11);
        columna_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "LUMBAR DISC PROTHESIS");
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "11");
                startActivity(next);
            }
        });

        columna_12 = (ImageView) findViewById(R.id.columna_12);
        columna_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), RecordatorioAnatomicoLista.class);
                // This long heading is passed unchanged and becomes the list screen's title text;
                // the code "12" list holds one document.
                next.putExtra(getString(R.string.bundle_titulo_lista_pdf), "P-SCREWLESS / STERILE BAR CODED / K-WIRELESS / Ti-LIFE Technology");
                next.putExtra(getString(R.string.bundle_posicion_recordatorio), "12");
                startActivity(next);
            }
        });
    }

    /**
     * Hides the title bar and status bar for this window; it must be called before setContentView.
     */
    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
