package com.dradario.network.entity;

import com.dradario.network.race.base.RaceFailure;

import java.util.ArrayList;
import java.util.List;

/**
 * What went wrong while getting a connection config: the failures of each stage and the error code.
 */
public class ConnectErrorEntity {
    /**
     * The failure lists are filled by stage: navigation and server list, HTTP race, TCP race.
     */
    private final ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder();
    /** Navigation and server-list failures. */
    private final List<RaceFailure> ossFailure = new ArrayList<>();
    private final List<RaceFailure> httpFailure = new ArrayList<>();
    private final List<RaceFailure> tcpFailure = new ArrayList<>();

    public ErrorCodeBuilder getErrorCodeBuilder() {
        return errorCodeBuilder;
    }

    public List<RaceFailure> getOssFailure() {
        return ossFailure;
    }

    public List<RaceFailure> getHttpFailure() {
        return httpFailure;
    }

    public List<RaceFailure> getTcpFailure() {
        return tcpFailure;
    }

    /**
     * The error code: the initialization sub-module (error category + result source, "00" until a
     * race has succeeded) followed by the initialization error type ("00" init, "10" HTTP, "20" TCP;
     * empty when there is none).
     */
    public static class ErrorCodeBuilder {
        private String subModuleCode;
        /**
         * Starts empty rather than null, so build never appends "null".
         */
        private String errorTypeCode = "";

        public ErrorCodeBuilder withInitializationErrorType(String errorType) {
            errorTypeCode = errorType;
            return this;
        }

        public ErrorCodeBuilder withInitializationSubModule(String subModule) {
            subModuleCode = subModule;
            return this;
        }

        public ErrorCodeBuilder clearInitializationErrorType() {
            // Reset to empty rather than null, for the same reason.
            errorTypeCode = "";
            return this;
        }

        public String getErrorTypeCode() {
            return errorTypeCode;
        }

        public String getSubModuleCode() {
            return subModuleCode;
        }

        public String build() {
            // Sub-module "12" with error type "20" gives "1220". With neither set, the code is
            // "00".
            return (subModuleCode == null ? "00" : subModuleCode) + errorTypeCode;
        }
    }
}
