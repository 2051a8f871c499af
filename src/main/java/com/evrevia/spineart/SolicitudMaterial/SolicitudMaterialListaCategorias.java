package com.evrevia.spineart.SolicitudMaterial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.util.ArrayList;

/**
 * Activity para cargar la lista de categorías de productos.
 */
public class SolicitudMaterialListaCategorias extends Activity {

    //Listview y arraylist que contendrá todos los datos de la lista
    private ListView listView;
    ArrayList<PojoLoaners> listadoCategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Metodo para colocar la aplicación en modo pantalla completa
        fullScreen();

        setContentView(R.layout.solicitud_material_lista_categorias);

        findViewByIds();
    }

    /**
     * Para setear los elementos del layout en un listview
     */
    private void findViewByIds(){
        listView = (ListView) findViewById(R.id.listaCategorias);
        //obtenemos y cargamos el listview
        rellenarListaManual();
    }

    /**
     * Metodo para cargar los datos de forma manual al arrayList
     */
    public void rellenarListaManual() {
        listadoCategorias = new ArrayList<>();
        listadoCategorias.add(new PojoLoaners(1, "INSTRUMENTAL"));
        listadoCategorias.add(new PojoLoaners(2, "IMPLANTES"));
        listadoCategorias.add(new PojoLoaners(3, "COMPONENTES"));
        listadoCategorias.add(new PojoLoaners(4, "ACCESORIOS"));

        //Instanciando al nuevo objeto adapter
        ItemAdapterLoaners adapter = new ItemAdapterLoaners(this, listadoCategorias);
        //Seteando el adapter
        listView.setAdapter(adapter);

        //Si presiona alguno de los elementos de la lista, lo enviara a otra ventana con los datos de este evento
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cambiaActivity(position);
            }
        });
    }

    /**
     * Metodo para cambiar de activity, dependiendo el objeto que se haya elegido en la lista de categorías
     * @param position posición de la categoría elegida en la lista
     */
    public void cambiaActivity(int position){
        //Comprobamos si el usuario tiene conexión a internet o no, si lo tiene se pasará a la siguiente actividad si no se mostrará el mensaje es pertinente
        if (verificarConexion()) {
            //Creando un objeto Intent que me permitirá navegar entre las diferentes actividades
            Intent intent = new Intent(getApplicationContext(), SolicitudMaterialListaProductos.class);

            switch (position) {
                //Si escoge la categoría instrumental
                case 0:
                    //con putExtra se pasan los datos a la otra actividad.
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                //Si escoge la categoría implantes
                case 1:
                    //con putExtra se pasan los datos a la otra actividad. Cada "getExtra" se inicializa con "putExtra"
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                //Si escoge la categoría componentes
                case 2:
                    //con putExtra se pasan los datos a la otra actividad.
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                //Si escoge la categoría accesorios
                case 3:
                    //con putExtra se pasan los datos a la otra actividad.
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                default:
                    break;
            }
            //Ejecutar el intent
            startActivity(intent);
        } else {
            Toast.makeText(SolicitudMaterialListaCategorias.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Al presionar el botón "retroceso" del dispositivo se vuelve a la gestión del pedido
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);;
        startActivity(intent);
        finish();
    }

    /**
     * Metodo para colocar la aplicación en modo de pantalla completa
     */
    private void fullScreen(){

        //Desactivar título de la actividad
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Colocar pantalla en modo full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Metodo para verificar la conexión a internet del dispositivo
     * @return true si hay una red activa conectada
     */
    public boolean verificarConexion(){
        //Recibimos un objeto ConnectivityManager ya es quien administra el estado de la red del dispositivo
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo!= null && networkInfo.isConnected())
        {
            return true;
        }else {
            return false;
        }
    }
}
