// Stand-in for Unity's mediation services (instantiation, tracking, diagnostics, S2S), used by tests and the example.
package com.unity3d.mediation.stubserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the SDK's initialization and waterfall requests from a data file of ad units, and keeps the tracking,
 * diagnostic and S2S events it receives. Listens on the loopback address on a free port, in-process.
 */
public class MediationServer {
    public static final String DATA_FILE = "stubs/mediation-server/ad-units.properties";

    private final Properties data = new Properties();
    private HttpServer server;
    private String baseUrl;

    private volatile boolean diagnosticsEnabled = true;
    private volatile boolean anrMonitorEnabled = true;
    private volatile boolean anrReportingEnabled = true;

    private final List<Sdk.InitializationRequest> initializationRequests = new CopyOnWriteArrayList<>();
    private final List<Sdk.ConfigurationRequest> configurationRequests = new CopyOnWriteArrayList<>();
    private final List<TrackingEvents.AdUnitEvent> adUnitEvents = new CopyOnWriteArrayList<>();
    private final List<TrackingEvents.InitializationEvent> initializationEvents = new CopyOnWriteArrayList<>();
    private final List<TrackingEvents.LineItemEvent> lineItemEvents = new CopyOnWriteArrayList<>();
    private final List<TrackingEvents.WaterfallEvent> waterfallEvents = new CopyOnWriteArrayList<>();
    private final List<DiagnosticEvents.DiagnosticsEvent> diagnosticEvents = new CopyOnWriteArrayList<>();
    private final List<S2SEvents.S2SEvent> s2sEvents = new CopyOnWriteArrayList<>();

    /** Reads the ad units of {@link #DATA_FILE} (relative to the project directory). */
    public MediationServer() throws IOException {
        this(DATA_FILE);
    }

    public MediationServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
    }

    /** Starts listening and returns the base URL (http://host:port) that the host names point at. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/initialize",
                exchange -> handle(exchange, () -> initialize(Sdk.InitializationRequest.parseFrom(read(exchange)))));
        server.createContext("/v1/waterfall",
                exchange -> handle(exchange, () -> waterfall(Sdk.ConfigurationRequest.parseFrom(read(exchange)))));
        keep("/api/v1/adunitevent", TrackingEvents.AdUnitEvent::parseFrom, adUnitEvents);
        keep("/api/v1/initializationevent", TrackingEvents.InitializationEvent::parseFrom, initializationEvents);
        keep("/api/v1/lineitemevent", TrackingEvents.LineItemEvent::parseFrom, lineItemEvents);
        keep("/api/v1/waterfallevent", TrackingEvents.WaterfallEvent::parseFrom, waterfallEvents);
        keep("/api/v2/diagnostic", DiagnosticEvents.DiagnosticsEvent::parseFrom, diagnosticEvents);
        keep("/api/v1/events", S2SEvents.S2SEvent::parseFrom, s2sEvents);
        server.start();
        baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return data.getProperty("game.id");
    }

    /** The first ad unit of the data file with this format (INTERSTITIAL, REWARDED, BANNER), or null. */
    public String getAdUnitId(String format) {
        for (String adUnitId : list("adunits")) {
            if (format.equals(data.getProperty("adunit." + adUnitId + ".format"))) {
                return adUnitId;
            }
        }
        return null;
    }

    public void setDiagnosticsEnabled(boolean enabled) {
        diagnosticsEnabled = enabled;
    }

    public void setAnrMonitorEnabled(boolean enabled) {
        anrMonitorEnabled = enabled;
    }

    public void setAnrReportingEnabled(boolean enabled) {
        anrReportingEnabled = enabled;
    }

    public List<Sdk.InitializationRequest> getInitializationRequests() {
        return initializationRequests;
    }

    public List<Sdk.ConfigurationRequest> getConfigurationRequests() {
        return configurationRequests;
    }

    public List<TrackingEvents.AdUnitEvent> getAdUnitEvents() {
        return adUnitEvents;
    }

    public List<TrackingEvents.InitializationEvent> getInitializationEvents() {
        return initializationEvents;
    }

    public List<TrackingEvents.LineItemEvent> getLineItemEvents() {
        return lineItemEvents;
    }

    public List<TrackingEvents.WaterfallEvent> getWaterfallEvents() {
        return waterfallEvents;
    }

    public List<DiagnosticEvents.DiagnosticsEvent> getDiagnosticEvents() {
        return diagnosticEvents;
    }

    public List<S2SEvents.S2SEvent> getS2SEvents() {
        return s2sEvents;
    }

    private Response initialize(Sdk.InitializationRequest request) {
        initializationRequests.add(request);
        if (!request.getAppId().equals(getGameId())) {
            return new Response(404, "Unknown game id: " + request.getAppId());
        }
        Sdk.InitializationResponse.Builder response = Sdk.InitializationResponse.newBuilder()
                .setHostNames(Sdk.HostNames.newBuilder()
                        .setWaterfallInstantiationHostname(baseUrl)
                        .setTrackingHostname(baseUrl)
                        .setDiagnosticEventHostname(baseUrl)
                        .setS2SHostname(baseUrl))
                .setSdkConfiguration(Sdk.InitializationResponse.SdkConfiguration.newBuilder()
                        .setHttpMaxNumRetries(5)
                        .setMaximumLoadAttemptsPerAdUnitIdCount(3)
                        .setMaximumLoadAttemptsTimeframeInMilliseconds(30000)
                        .setDiagnosticsEnabled(diagnosticsEnabled)
                        .setAnrMonitorEnabled(anrMonitorEnabled)
                        .setAnrReportingEnabled(anrReportingEnabled));
        for (String network : list("networks")) {
            response.addAdapterClass(Sdk.InitializationResponse.AdapterClass.newBuilder()
                    .setAdnetworkName(Enums.AdNetworkName.valueOf(network))
                    .setUsageType(Enums.UsageType.valueOf(data.getProperty("network." + network + ".usageType")))
                    .putAllInitParameters(params("network." + network + ".param.")));
        }
        return new Response(response.build().toByteArray());
    }

    private Response waterfall(Sdk.ConfigurationRequest request) {
        configurationRequests.add(request);
        String adUnitId = request.getAdUnitId();
        String prefix = "adunit." + adUnitId + ".";
        String format = data.getProperty(prefix + "format");
        if (!request.getAppId().equals(getGameId()) || format == null) {
            return new Response(404, "Unknown ad unit: " + adUnitId);
        }
        Sdk.ConfigurationResponse.Waterfall.Builder waterfall = Sdk.ConfigurationResponse.Waterfall.newBuilder()
                .setWaterfallId(UUID.randomUUID().toString());
        for (String lineItemId : list(prefix + "lineitems")) {
            String item = "lineitem." + lineItemId + ".";
            long revenueMicros = Long.parseLong(data.getProperty(item + "revenueMicros", "0"));
            waterfall.addLineItems(Sdk.ConfigurationResponse.LineItem.newBuilder()
                    .setLineItemId(lineItemId)
                    .setLineItemName(lineItemId)
                    .setAdNetwork(Enums.AdNetworkName.valueOf(data.getProperty(item + "network")))
                    .setLineItemUsageType(Enums.UsageType.TRADITIONAL)
                    .setLoadTimeoutInMilliseconds(Long.parseLong(data.getProperty(item + "timeoutMs", "0")))
                    .setPubRevPerImpressionInMicros(revenueMicros)
                    .setPubRev(revenueMicros / 1_000_000.0)
                    .setPubRevCurrency("USD")
                    .putAllItemParameters(params(item + "param.")));
        }
        Sdk.ConfigurationResponse response = Sdk.ConfigurationResponse.newBuilder()
                .setAdUnit(Sdk.ConfigurationResponse.AdUnit.newBuilder()
                        .setAdUnitFormat(Enums.AdUnitFormat.valueOf(format))
                        .setAdUnitName(adUnitId)
                        .setPlacementId(adUnitId)
                        .setRefreshRateInMilliseconds(Long.parseLong(data.getProperty(prefix + "refreshMs", "0")))
                        .setWaterfall(waterfall))
                .setInstanceId(UUID.randomUUID().toString())
                .setSessionId(request.getSessionId())
                .setEnableImpressionReporting(true)
                .build();
        return new Response(response.toByteArray());
    }

    private <T> void keep(String path, Parser<T> parser, List<T> received) {
        server.createContext(path, exchange -> handle(exchange, () -> {
            received.add(parser.parse(read(exchange)));
            return new Response(new byte[0]);
        }));
    }

    private interface Parser<T> {
        T parse(byte[] body) throws InvalidProtocolBufferException;
    }

    private interface Handler {
        Response answer() throws IOException;
    }

    private static final class Response {
        final int status;
        final byte[] body;
        final String contentType;

        Response(byte[] protobuf) {
            this.status = 200;
            this.body = protobuf;
            this.contentType = "application/protobuf";
        }

        Response(int status, String message) {
            this.status = status;
            this.body = message.getBytes(StandardCharsets.UTF_8);
            this.contentType = "text/plain; charset=utf-8";
        }
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        Response response;
        try {
            response = handler.answer();
        } catch (InvalidProtocolBufferException e) {
            response = new Response(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private String[] list(String key) {
        String value = data.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    private Map<String, String> params(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                params.put(key.substring(prefix.length()), data.getProperty(key));
            }
        }
        return params;
    }
}
