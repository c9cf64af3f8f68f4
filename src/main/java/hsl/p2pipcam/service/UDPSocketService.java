/*
 * Listens on UDP port 50101 on a background thread and passes each received datagram, as trimmed
 * text, to a RecvListener. The constructor opens the socket and startRevcDataThread begins the
 * receive loop. ondestroy stops the loop and closes the socket.
 */
package hsl.p2pipcam.service;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPSocketService {
    private DatagramSocket mServerSocket;
    private DatagramPacket mReceivePacket;
    private RecvThread recvThread;
    /**
     * Single 128-byte buffer reused for every datagram; longer datagrams are cut to its size.
     */
    private byte[] buffer = new byte[128];
    private RecvListener listener;

    public UDPSocketService(RecvListener listener, Context context) {
        this.listener = listener;
        System.out.println("-------------初始化UDP-------------");
        mReceivePacket = new DatagramPacket(buffer, buffer.length);
        try {
            // If binding fails, the socket stays null, so recvPacket returns at once and the
            // thread just sleeps and loops.
            mServerSocket = new DatagramSocket(50101);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags any earlier receive thread to stop before starting a new one.
     */
    public void startRevcDataThread() {
        if (recvThread != null) {
            if (recvThread != null)
                recvThread.stopTask();
        }
        recvThread = new RecvThread();
        recvThread.start();
    }

    public void ondestroy() {
        System.out.println("结束接收数据");
        // The flag is set before the socket is closed, so the blocked receive fails, the loop
        // re-checks the flag and exits.
        if (recvThread != null)
            recvThread.stopTask();
        try {
            mServerSocket.close();
            mServerSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RecvThread extends Thread {
        private volatile boolean isRunning = true;

        public void run() {
            System.out.println("----------开启接受数据--------------");
            while (isRunning) {
                Log.e("RecvThread", "-----------内网不断接收数据-----------");
                try {
                    recvPacket();
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }
        }

        public void stopTask() {
            isRunning = false;
        }
    }

    /**
     * Reads the field into a local once, so a concurrent ondestroy nulling it cannot cause a null
     * dereference here; receive blocks until a datagram arrives.
     */
    public synchronized void recvPacket() {
        try {
            DatagramSocket socket = mServerSocket;
            if (socket == null)
                return;
            socket.receive(mReceivePacket);
            // Decodes with the platform default charset, using only the received length of the
            // reused buffer.
            String data = new String(buffer, 0, mReceivePacket.getLength()).trim();
            System.out.println("data==" + data);
            if (listener != null) {
                listener.recvData(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface RecvListener {
        public void recvData(String data);
    }
}
