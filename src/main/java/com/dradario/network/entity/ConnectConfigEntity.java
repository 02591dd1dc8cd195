package com.dradario.network.entity;

/**
 * The connection config of an app: the winning TCP and HTTP addresses, the server list they came
 * from and the errors met on the way. Cached as JSON.
 */
public class ConnectConfigEntity {
    /**
     * With Gson's default naming, the field names are the JSON keys, so renaming one loses that
     * value in configs already cached.
     */
    private RaceTcpResultEntity racTcpResult;
    private RaceHttpResultEntity racHttpResult;
    private IMServerListEntity imServerList;
    private ConnectErrorEntity connectError;

    public RaceTcpResultEntity getRacTcpResult() {
        return racTcpResult;
    }

    public void setRacTcpResult(RaceTcpResultEntity racTcpResult) {
        this.racTcpResult = racTcpResult;
    }

    public RaceHttpResultEntity getRacHttpResult() {
        return racHttpResult;
    }

    public void setRacHttpResult(RaceHttpResultEntity racHttpResult) {
        this.racHttpResult = racHttpResult;
    }

    /**
     * The server list and errors are set here but read only through JSON.
     */
    public void setImServerList(IMServerListEntity imServerList) {
        this.imServerList = imServerList;
    }

    public void setConnectError(ConnectErrorEntity connectError) {
        this.connectError = connectError;
    }
}
