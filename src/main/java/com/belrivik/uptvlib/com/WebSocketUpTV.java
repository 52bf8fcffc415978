/*
 * Sends one byte array over a plain TCP socket on a background thread, reads the whole reply, and
 * shows it as UTF-8 text in a TextView. The caller passes the bytes as the first execute()
 * argument. doInBackground connects, writes, reads and closes the socket. onPostExecute then
 * writes the reply to the view on the UI thread. Any error replaces the reply with text naming the
 * exception type.
 */
package com.belrivik.uptvlib.com;

import android.os.AsyncTask;
import android.widget.TextView;

import com.belrivik.uptvlib.util.DUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class WebSocketUpTV extends AsyncTask<Object, Void, String>
{
    String dstAddress;
    int dstPort;
    /**
     * Reply text that doInBackground builds and onPostExecute reads. It starts empty so the +=
     * append works.
     */
    String response = "";
    TextView textResponse;

    public WebSocketUpTV(String addr, int port, TextView textResponse)
    {
        dstAddress = addr;
        dstPort = port;
        this.textResponse = textResponse;
    }

    @Override
    protected String doInBackground(Object... params)
    {
        Socket socket = null;
        // params[0] must be a byte[]. Another type throws ClassCastException, and a call to
        // execute() with no arguments throws ArrayIndexOutOfBoundsException.
        byte[] buffer = (byte[]) params[0];
        try
        {
            socket = new Socket(dstAddress, dstPort);
            DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
            outToServer.write(buffer);
            outToServer.flush();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            byte[] bufferByte = new byte[1024];
            int bytesRead;
            InputStream inputStream = socket.getInputStream();
            // Reads in chunks of up to 1024 bytes until read returns -1, so this blocks until the
            // server closes its side of the connection.
            while ((bytesRead = inputStream.read(bufferByte)) != -1)
            {
                byteArrayOutputStream.write(bufferByte, 0, bytesRead);
            }
            response += byteArrayOutputStream.toString("UTF-8");
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            response = "UnknownHostException: " + e.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            response = "IOException: " + e.toString();
        }
        finally
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        DUtils.caveman("SOCKET REPONSE -> " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Reads the field rather than result. Both hold the same string, because doInBackground
        // returns response.
        textResponse.setText(response);
        super.onPostExecute(result);
    }
}
