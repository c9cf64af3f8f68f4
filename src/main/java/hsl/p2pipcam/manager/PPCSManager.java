/*
 * Keeps a single manager that registers a device ID for push delivery through the NDT PPCS library
 * in two steps. A background worker takes queued device IDs, sends each an encrypted query to one
 * of two fixed query servers, and keeps the "Subs=" part of the reply. It then sends an encrypted
 * subscribe request to a server picked at random from the list in that part. The query reply, the
 * time it arrived and a shared retry counter live in fields, so a subscribe or unsubscribe depends
 * on an earlier successful query. Unsubscribing runs in an AsyncTask but takes the worker's queue
 * lock, so it never overlaps a query-and-subscribe pass.
 */
package hsl.p2pipcam.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.ndt.ppcs_api.NDT_API;

import hsl.p2pipcam.util.DBLog;
import hsl.p2pipcam.util.WiPN_StringEncDec;

import java.util.Random;
import java.util.Vector;

public class PPCSManager {

    private Context context;
    private QueryThread queryThread;
    /**
     * Created on first call to getInstance and returned on every later call.
     */
    private static PPCSManager instance;

    private String eventCH;
    private int initRet;
    private String aes128key = "0123456789ABCDEF";
    private String initString = "EBGAEIBIKHJJGFJKEOGCFAEPHPMAHONDGJFPBKCPAJJMLFKBDBAGCJPBGOLKIKLKAJMJKFDOOFMOBECEJIMM";

    // query
    private int QueryHandle = -1;
    /**
     * Query servers handed to WiPN_Query by the worker: index 0 is tried first, index 1 only when
     * sending to index 0 fails.
     */
    private final String[] QueryDID = {"PPCS-014143-SBKHR", "PPCS-014144-RVDKK"};
    private String gEncDecKey = "YOUR-ENC-DEC-KEY";
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();

    private String PostServerString = "";
    /**
     * Holds the text from "Subs=" onward of the last successful query reply; WiPN_Subscribe and
     * WiPN_UnSubscribe parse it instead of their serverString argument.
     */
    private String SubscribeServerString = "";

    private String QSResponse = "";

    private long QueryServerTime;
    /**
     * Local clock in milliseconds when the query reply arrived; the subscribe methods add the
     * seconds elapsed since then to the server time they parse.
     */
    private long QueryRecvTime;
    private int mode = 0;

    // Subscribe
    private int SubHandle = -1;
    private int DeviceHandle = -1;
    private String[] SubDID = null;
    private String SubServerResponse = "";
    /**
     * Set to false after a subscribe answered "OK" and back to true after an unsubscribe answered
     * "OK".
     */
    private boolean Subscribe = true;

    private String gAG_Name = "XinGe";
    private String gAPP_Name = "NetCam";
    private String DeviceToken = "";

    /**
     * Cleared at the start of every query and set only when the reply contains "Subs="; sub()
     * sends nothing while it is false.
     */
    private boolean querySuccess = false;

    /**
     * Retry counter shared by the query, subscribe and unsubscribe loops; each exit path resets it
     * to 0, so every request starts with three tries.
     */
    int count = 0;

    /**
     * Builds the instance lazily; later calls ignore their context argument and return the first
     * instance.
     */
    public static PPCSManager getInstance(Context context) {
        if (instance == null) {
            instance = new PPCSManager(context);
        }
        return instance;
    }

    /**
     * Starts the worker thread at once, so each constructed manager owns its own running worker.
     */
    public PPCSManager(Context context) {
        this.context = context;
        queryThread = new QueryThread();
        queryThread.start();
    }

    public void init() {
    }

    public void registerPush() {
    }

    /**
     * Only queues the ID and wakes the worker; the query and the subscribe happen later on the
     * worker thread.
     */
    public void querySub(String DID) {
        queryThread.query(DID);
    }

    /**
     * Sends "DID=<did>&", encrypted into a 256-byte buffer, to a query server and waits for its
     * reply. On success it stores the text from "Subs=" onward in SubscribeServerString and sets
     * querySuccess, which sub() requires. It returns the handle, which is already closed by then.
     * The worker treats a result of 0 or above as success.
     */
    public int WiPN_Query(String DID, String[] PostServerArray, String postServer, String ss) {
        System.out.println("---------------查询- devId ==" + DID);
        // Both are reset first, so any failure path below leaves querySuccess false and sub() will
        // not run with an old reply.
        QueryHandle = -1;
        querySuccess = false;
        byte[] SendQueryReq = new byte[256];
        byte[] SendQueryReqEnc = new byte[256];
        for (int i = 0; i < 256; i++) {
            SendQueryReq[i] = 0;
            SendQueryReqEnc[i] = 0;
        }

        // For a device "ABC" the plain request is "DID=ABC&", which is encrypted into the
        // zero-filled 256-byte buffer that is sent.
        String Str = "DID=" + DID + "&";

        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), Str.getBytes(),
                SendQueryReqEnc, 256);
        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), SendQueryReqEnc,
                SendQueryReq, 256);

        // The handle is opened once; after a retryable receive error the loop waits on the same
        // handle again instead of sending anew.
        while (true) {
            if (QueryHandle < 0) {
                // fall back to the second query server if the first one fails
                QueryHandle = NDT_API.NDT_PPCS_SendTo(PostServerArray[0], SendQueryReqEnc, 256, mode);
                if (QueryHandle < 0) {
                    QueryHandle = NDT_API.NDT_PPCS_SendTo(PostServerArray[1], SendQueryReqEnc,
                            256, mode);
                    if (QueryHandle < 0)
                        break;
                }
            }
            // The reply buffer and the length passed to the library are both 512 bytes, twice the
            // size of the request.
            int[] RecvLen = new int[1];
            RecvLen[0] = 512;
            byte[] data = new byte[512];
            byte[] enData = new byte[512];
            for (int i = 0; i < 512; i++) {
                data[i] = 0;
                enData[i] = 0;
            }
            // Waits up to 30000 ms for one reply; only a return of 0 counts as a received reply.
            int ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, data, RecvLen, 30000);
            if (ret == 0) {
                QueryRecvTime = System.currentTimeMillis();
                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), data, enData,
                        512);
                QSResponse = new String(enData);
                // A reply without "Subs=" ends the query as a failure, though the returned handle
                // may still be 0 or above.
                int Subscribe = QSResponse.indexOf("Subs=");
                if (Subscribe < 0) {
                    count = 0;
                    break;
                }
                SubscribeServerString = QSResponse.substring(Subscribe);
                count = 0;
                querySuccess = true;
                break;
            } else if (ret == -27 || ret == -29 || ret == -3) {
                count++;
                if (count == 3) {
                    count = 0;
                    break;
                }

            } else {
                count = 0;
                break;
            }
        }

        // The handle is closed here but still returned, and the worker only checks whether it is
        // negative.
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
        return QueryHandle;
    }

    /**
     * 发送订阅
     */
    public void sub(final String DID) {
        System.out.println("--------------订阅-----------devId ==" + DID);
        // A subscribe needs both a successful query and a non-empty device token; otherwise it
        // returns silently.
        if (querySuccess) {
            if (DeviceToken.equals("")) {
                return;
            }
            // Request fields are device, channel 0, the two fixed names and the token;
            // WiPN_Subscribe appends the UTCT field.
            String Str = "DID=" + DID + "&CH=0&AG=" + gAG_Name + "&APP=" + gAPP_Name + "&INFO=" + DeviceToken + "&";
            WiPN_Subscribe(SubscribeServerString, Str);
        }

    }

    public void unSub(final String DID) {
        // Runs off the calling thread and locks the worker queue, so it waits until any query and
        // subscribe in progress has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (queryThread.queue) {
                        String Str = "DID=" + DID + "&CH=0&AG=" + gAG_Name + "&APP=" + gAPP_Name + "&INFO=" + DeviceToken + "&";
                        WiPN_UnSubscribe(SubscribeServerString, Str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }

    public int WiPN_Subscribe(String serverString, String Str) {
        // server count, subscribe server DIDs and server time (hex) from the query response
        int Subs = SubscribeServerString.indexOf("=");
        // For "Subs=02,A,B,UTCT=0x1F&" the first "=" is at 4, so characters 5 to 6 give the server
        // count 2.
        int subCount = Integer.valueOf(SubscribeServerString.substring(
                Subs + 1, Subs + 3));
        int utct = SubscribeServerString.indexOf("UTCT");
        // Server DIDs lie between the separator after the count and the character before "UTCT":
        // here "A,B" splits into [A, B].
        String[] DIDArray = SubscribeServerString.substring(Subs + 4,
                utct - 1).split(",");
        SubDID = DIDArray;
        int end = SubscribeServerString.lastIndexOf("&");
        String Ltime = SubscribeServerString.substring(utct + 5, end);
        // The text between "UTCT=" and the last "&" has its "0x" prefix dropped and is read as
        // hex: "0x1F" gives 31.
        long Subscribetime = Long.parseLong(Ltime.substring(2), 16);
        QueryServerTime = Subscribetime;

        byte[] SubSendQueryReqEnc = new byte[512];
        byte[] SubRecvQueryRsp = new byte[512];
        byte[] SubRecvQueryRspDnc = new byte[512];
        for (int i = 0; i < 512; i++) {
            SubSendQueryReqEnc[i] = 0;
            SubRecvQueryRsp[i] = 0;
            SubRecvQueryRspDnc[i] = 0;
        }

        // current server time: server time from the query plus seconds elapsed since then
        long sUtctn;
        sUtctn = System.currentTimeMillis();
        // With server time 256 and 2500 ms since the reply arrived, integer division adds 2
        // seconds, so "UTCT=0x102&" is appended.
        Str += "UTCT=0x"
                + Long.toHexString(Subscribetime + (sUtctn - QueryRecvTime)
                / 1000) + "&";

        int[] SLen = new int[1];
        int[] RLen = new int[1];
        SLen[0] = 512;
        RLen[0] = 512;
        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), Str.getBytes(), SubSendQueryReqEnc,
                SLen[0]);
        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), SubSendQueryReqEnc,
                SubRecvQueryRspDnc, 512);
        // Clamps the count to the number of DIDs actually parsed, so the random index below stays
        // inside SubDID.
        subCount = Math.min(subCount, SubDID.length);
        Random rand = new Random();
        int i;
        for (i = 0; i < subCount; i++) {
            // Clearing the sign bit keeps the modulo non-negative; servers are drawn with
            // replacement, so one server may be tried more than once.
            int index = rand.nextInt() & 0x7fffffff;
            index = index % subCount;
            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], SubSendQueryReqEnc,
                    512, mode);
            if (SubHandle >= 0) {
                while (true) {
                    int ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle,
                            SubRecvQueryRsp, RLen, 5000);
                    if (ret == 0) {
                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(),
                                SubRecvQueryRsp, SubRecvQueryRspDnc, 512);
                        SubServerResponse = new String(SubRecvQueryRspDnc);
                        // The result is the text between "RET=" and the first "&"; only "OK"
                        // counts as success.
                        int s1 = SubServerResponse.indexOf("RET=");
                        int s2 = SubServerResponse.indexOf("&");
                        String ResponseSub = SubServerResponse.substring(
                                s1 + 4, s2);
                        if (ResponseSub.equals("OK")) {
                            System.out.println("订阅成功！");
                            DBLog.writeLoseMesage("订阅成功！");
                            Subscribe = false;
                        } else {
                            System.out.println("订阅失败！");
                            DBLog.writeLoseMesage("订阅失败！");
                        }
                        count = 0;
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        return 0;

                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        count++;
                        if (count == 3) {
                            count = 0;
                            System.out.println("订阅失败！");
                            DBLog.writeLoseMesage("订阅失败！");
                            break;
                        }
                    } else {
                        count = 0;
                        System.out.println("订阅失败！");
                        DBLog.writeLoseMesage("订阅失败！");
                        break;
                    }
                }
                // Closes the failed server's handle before the next try; the success path closes
                // it itself before returning.
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);

            }

        }
        // Reached only when no server answered, because every received answer returns from inside
        // the loop.
        if (i == subCount) {
            System.out.println("订阅失败！");
            DBLog.writeLoseMesage("订阅失败！");
        }

        return 0;
    }

    public int WiPN_UnSubscribe(String serverString, String Str) {
        // server count, subscribe server DIDs and server time (hex) from the query response
        int Subs = SubscribeServerString.indexOf("=");
        int subCount = Integer.valueOf(SubscribeServerString.substring(
                Subs + 1, Subs + 3));
        int utct = SubscribeServerString.indexOf("UTCT");
        String[] DIDArray = SubscribeServerString.substring(Subs + 4,
                utct - 1).split(",");
        SubDID = DIDArray;
        int end = SubscribeServerString.lastIndexOf("&");
        String Ltime = SubscribeServerString.substring(utct + 5, end);
        long Subscribetime = Long.parseLong(Ltime.substring(2), 16);
        QueryServerTime = Subscribetime;

        byte[] SubSendQueryReqEnc = new byte[512];
        byte[] SubRecvQueryRsp = new byte[512];
        byte[] SubRecvQueryRspDnc = new byte[512];
        for (int i = 0; i < 512; i++) {
            SubSendQueryReqEnc[i] = 0;
            SubRecvQueryRsp[i] = 0;
            SubRecvQueryRspDnc[i] = 0;
        }

        // current server time: server time from the query plus seconds elapsed since then
        long sUtctn;
        sUtctn = System.currentTimeMillis();
        Str += "UTCT=0x"
                + Long.toHexString(Subscribetime + (sUtctn - QueryRecvTime)
                / 1000) + "&ACT=UnSubscribe&";

        int[] SLen = new int[1];
        int[] RLen = new int[1];
        SLen[0] = 512;
        RLen[0] = 512;
        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), Str.getBytes(), SubSendQueryReqEnc,
                SLen[0]);

        // Same clamp and random draw as in WiPN_Subscribe.
        subCount = Math.min(subCount, SubDID.length);
        Random rand = new Random();
        int i;
        for (i = 0; i < subCount; i++) {
            int index = rand.nextInt() & 0x7fffffff;
            index = index % subCount;
            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], SubSendQueryReqEnc,
                    512, mode);
            if (SubHandle >= 0) {
                while (true) {
                    int ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle,
                            SubRecvQueryRsp, RLen, 5000);
                    if (ret == 0) {
                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(),
                                SubRecvQueryRsp, SubRecvQueryRspDnc, 512);
                        SubServerResponse = new String(SubRecvQueryRspDnc);
                        int s1 = SubServerResponse.indexOf("RET=");
                        int s2 = SubServerResponse.indexOf("&");
                        String ResponseSub = SubServerResponse.substring(
                                s1 + 4, s2);
                        if (ResponseSub.equals("OK")) {
                            System.out.println("取消订阅成功！");
                            // Restores the flag that a successful subscribe cleared.
                            Subscribe = true;
                        } else {
                            System.out.println("取消订阅失败！");
                        }
                        count = 0;
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        return 0;

                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        count++;
                        if (count == 3) {
                            count = 0;
                            System.out.println("取消订阅失败！");
                            break;
                        }
                    } else {
                        count = 0;
                        System.out.println("取消订阅失败！");
                        break;
                    }
                }
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);

            }

        }
        if (i == subCount) {
            System.out.println("取消订阅失败！");
        }

        return 0;
    }

    /**
     * Single worker that drains the queue of device IDs in order, one query-and-subscribe pass at
     * a time.
     */
    private class QueryThread extends Thread {
        private boolean isRunning = true;

        private Vector<String> queue = new Vector<>();

        @Override
        public void run() {
            String did;

            while (isRunning) {
                // The lock stays held across the whole network round trip, so query() callers and
                // unSub block until the pass ends.
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        try {
                            // Waits only when the queue is empty; query() or stopSendTask() wakes
                            // it, and an interrupt ends the worker.
                            if (isRunning)
                                queue.wait();
                            else
                                break;
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    if (!queue.isEmpty()) {
                        did = queue.remove(0);
                        // The last two arguments are not read by WiPN_Query; a handle of 0 or
                        // above leads to sub(), which still checks querySuccess.
                        int result = WiPN_Query(did, QueryDID, PostServerString, SubscribeServerString);
                        if (result >= 0) {
                            sub(did);
                        }
                    }
                }
            }
        }
        /**
         * Flag and notify under the lock so a waiting worker wakes, sees the empty queue, and
         * leaves the loop after any current pass.
         */
        public void stopSendTask() {
            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }
        }

        /**
         * Appends under the lock and wakes the worker; duplicate IDs are queued and processed
         * again.
         */
        public void query(String did) {
            synchronized (queue) {
                queue.add(did);
                queue.notify();
            }
        }
    }

}
