// AMQP side of the stand-in for the Rush2 app's backend server: one connection and channel,
// one durable topic exchange, game events published on "game.<gid>".
package rush2server;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

class Broker {
    final ConnectionFactory factory = new ConnectionFactory();
    final String exchange;
    final Gson gson;
    Connection conn;
    Channel channel;
    long lastTry;

    Broker(Properties cfg, Gson gson) {
        this.gson = gson;
        exchange = cfg.getProperty("amqp.exchange", "rush2.games");
        factory.setHost(cfg.getProperty("amqp.host", "127.0.0.1"));
        factory.setPort(Integer.parseInt(cfg.getProperty("amqp.port", "5672")));
        factory.setUsername(cfg.getProperty("amqp.user", "admin"));
        factory.setPassword(cfg.getProperty("amqp.password", ""));
        factory.setVirtualHost(cfg.getProperty("amqp.vhost", "/"));
        factory.setAutomaticRecoveryEnabled(false);
        factory.setConnectionTimeout(3000);
    }

    // Connects and declares the exchange, always with the same arguments.
    synchronized void connect() {
        lastTry = System.currentTimeMillis();
        close();
        try {
            conn = factory.newConnection();
            channel = conn.createChannel();
            channel.exchangeDeclare(exchange, "topic", true);
            Server.log("amqp: connected to " + factory.getHost() + ":" + factory.getPort()
                    + ", exchange " + exchange + " declared");
        } catch (Exception e) {
            Server.log("amqp: cannot connect: " + e);
            close();
        }
    }

    synchronized void publish(String key, Object msg) {
        if (channel == null || !channel.isOpen()) {
            // retry at most every 3 s while the broker is down
            if (System.currentTimeMillis() - lastTry < 3000) {
                Server.log("amqp: not connected, dropped message for " + key);
                return;
            }
            connect();
            if (channel == null) return;
        }
        String body = gson.toJson(msg);
        try {
            AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                    .contentType("application/json").contentEncoding("UTF-8").build();
            channel.basicPublish(exchange, key, props, body.getBytes(StandardCharsets.UTF_8));
            Server.log("amqp: " + key + " <- " + body);
        } catch (Exception e) {
            Server.log("amqp: publish failed: " + e);
        }
    }

    synchronized void close() {
        try {
            if (conn != null && conn.isOpen()) conn.close(2000);
        } catch (Exception ignored) {
            // closing anyway
        }
        conn = null;
        channel = null;
    }
}
