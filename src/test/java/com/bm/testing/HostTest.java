package com.bm.testing;

import com.bm.stub.host.Host;
import com.bm.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;

/** Test side: each test gets the stand-in server and a fresh host; afterwards both are closed. */
public abstract class HostTest {

    protected StandInServer server;
    protected Host host;

    @Before
    public void startHost() throws Exception {
        // Net.start first stops any server an earlier failed test left running.
        server = Net.start();
        host = new Host();
    }

    @After
    public void closeHost() {
        host.close();
        Net.stop();
    }
}
