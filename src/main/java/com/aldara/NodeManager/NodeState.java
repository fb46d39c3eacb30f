package com.aldara.NodeManager;

/**
 * Each single ipcam controller have state.
 * State for each controller.
 */
public class NodeState {
    /**
     * Codes are only compared for equality, so they need only be distinct. In the initial state
     * every is* check returns false.
     */
    private static final int STATUS_INIT = 0;

    // State 3 ,mean loading
    private static final int STATUS_LOADING = 3;

    // State 1 ,mean online
    private static final int STATUS_ONLINE = 1;

    // State 2 ,mean offline
    private static final int STATUS_OFFLINE = 2;

    // State 5 ,mean account info bad
    private static final int STATUS_BAD_ACCOUNT = 5;

    // State 6 ,mean network bad
    private static final int STATUS_BAD_POSITION = 6;
    private int m_Status = STATUS_INIT;

    public NodeState(){
    }

    /**
     * The setters enforce no transitions; any state may follow any other.
     */
    public void setOnline(){
        m_Status = STATUS_ONLINE;
    }
    public void setOffline(){
        m_Status = STATUS_OFFLINE;
    }
    public void setLoading(){
        m_Status = STATUS_LOADING;
    }
    public void setBadAccount(){
        m_Status = STATUS_BAD_ACCOUNT;
    }
    public void setBadPosition(){
        m_Status = STATUS_BAD_POSITION;
    }

    public boolean isOnline(){
        return m_Status == STATUS_ONLINE;
    }
    public boolean isOffline(){
        return m_Status == STATUS_OFFLINE;
    }
    public boolean isLoading(){
        return m_Status == STATUS_LOADING;
    }
    public boolean isBadAccount(){
        return m_Status == STATUS_BAD_ACCOUNT;
    }
    public boolean isBadPosition(){
        return m_Status == STATUS_BAD_POSITION;
    }


}
