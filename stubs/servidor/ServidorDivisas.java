/*
 * Stand-in for the rates server that send posts to, which cannot be had here. It answers the POST
 * to /app/api/getdivisa (form fields from and to) with how much of "to" one "from" buys, from
 * stubs/tasas.txt: how many units of each currency one US dollar buys.
 * Alone, from the project's root: java stubs/servidor/ServidorDivisas.java 8080
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ServidorDivisas {

    public static HttpServer iniciar(int puerto) throws IOException {
        final Map<String, Double> tasas = new HashMap<String, Double>();
        for (String linea : Files.readAllLines(Paths.get("stubs", "tasas.txt")))
            tasas.put(linea.substring(0, 3), Double.valueOf(linea.substring(4)));
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/app/api/getdivisa", new HttpHandler() {
            @Override
            public void handle(HttpExchange pedido) throws IOException {
                Map<String, String> campos = new HashMap<String, String>();
                String cuerpo = new String(pedido.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String campo : cuerpo.split("&")) {
                    String[] par = campo.split("=", 2);
                    if (par.length == 2)
                        campos.put(par[0], URLDecoder.decode(par[1], StandardCharsets.UTF_8));
                }
                Double from = tasas.get(campos.get("from")), to = tasas.get(campos.get("to"));
                String respuesta = from == null || to == null
                        ? "{\"isSuccess\":false,\"Message\":\"Moneda desconocida\",\"Response\":\"\"}"
                        : "{\"isSuccess\":true,\"Message\":\"\",\"Response\":\"" + (to / from) + "\"}";
                byte[] datos = respuesta.getBytes(StandardCharsets.UTF_8);
                pedido.sendResponseHeaders(200, datos.length);
                pedido.getResponseBody().write(datos);
                pedido.close();
            }
        });
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        HttpServer servidor = iniciar(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + servidor.getAddress().getPort() + "/app/api/getdivisa");
    }
}
