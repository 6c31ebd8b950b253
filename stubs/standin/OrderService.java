/*
 * Stand-in for the order service that a section's service URL points at (the real one can't be
 * had here). It holds the orders read from a JSON file at start and answers the app's POSTed
 * "Task" with {HasError, Error, HasActions, Actions, Data}: Ping, List (by Ident), Activate,
 * Complete and CompleteItem (by Guid). Changes last for the server's life.
 * Run: java standin.OrderService PORT ORDERS.json (it listens on 127.0.0.1).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderService implements HttpHandler
{
    private static final JsonPrimitive OK = new JsonPrimitive("OK");

    private final JsonArray orders;
    public final HttpServer server;

    public OrderService(int port, String ordersFile) throws IOException
    {
        orders = JsonParser.parseString(Files.readString(Paths.get(ordersFile))).getAsJsonArray();

        for (JsonElement order : orders)
            if (!order.getAsJsonObject().has("Issued"))
                order.getAsJsonObject().addProperty("Issued", "/Date(" + System.currentTimeMillis() + ")/");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        // The app sends its parameters both in the query string and as a form body.
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

        JsonElement data = answer(params.getOrDefault("Task", ""), params.getOrDefault("Guid", ""), params.getOrDefault("Ident", ""));

        JsonObject reply = new JsonObject();
        reply.addProperty("HasError", data == null);
        reply.addProperty("Error", data == null ? "Nepoznat zahtjev: " + params : null);
        reply.addProperty("HasActions", false);
        reply.add("Data", data == null ? JsonNull.INSTANCE : data);

        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static void readForm(String form, Map<String, String> params)
    {
        if (form == null || form.isEmpty())
            return;

        for (String pair : form.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    /**
     * Data of the reply, or null for an unknown Task or Guid.
     */
    private JsonElement answer(String task, String guid, String ident)
    {
        if (task.equals("Ping"))
            return OK;

        if (task.equals("List"))
        {
            // Comma-separated idents; an empty one lists every order.
            List<String> idents = Arrays.asList(ident.replace(" ", "").split(","));
            JsonArray list = new JsonArray();
            for (JsonElement order : orders)
                if (ident.isEmpty() || idents.contains(order.getAsJsonObject().get("Ident").getAsString()))
                    list.add(order);
            return list;
        }

        for (Iterator<JsonElement> it = orders.iterator(); it.hasNext(); )
        {
            JsonObject order = it.next().getAsJsonObject();

            if (task.equals("CompleteItem"))
            {
                for (JsonElement item : order.getAsJsonArray("Items"))
                    if (guid.equals(item.getAsJsonObject().get("Guid").getAsString()))
                    {
                        item.getAsJsonObject().addProperty("Completed", true);
                        return OK;
                    }
            }
            else if (guid.equals(order.get("Guid").getAsString()))
            {
                if (task.equals("Activate"))
                    order.addProperty("Activated", true);
                else if (task.equals("Complete"))
                    it.remove();
                else
                    return null;
                return OK;
            }
        }

        return null;
    }

    public static void main(String[] args) throws IOException
    {
        System.out.println("Order service stand-in: " + new OrderService(Integer.parseInt(args[0]), args[1]).url());
    }
}
