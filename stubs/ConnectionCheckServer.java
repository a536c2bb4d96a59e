/*
 * Stand-in for the page that GitHelper's connection check fetches: set as the JVM's HTTP proxy,
 * it answers every request with 200 and a short text/html page.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ConnectionCheckServer extends Thread {

    public final ServerSocket serverSocket;

    public ConnectionCheckServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // skip the request's headers
                }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n"
                        + "Connection: close\r\n\r\n<html>ok</html>").getBytes());
            } catch (IOException e) {
                // the client went away
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new ConnectionCheckServer(Integer.parseInt(args[0])).run();
    }
}
