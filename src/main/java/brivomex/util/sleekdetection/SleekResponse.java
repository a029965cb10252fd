/*
 * Mutable holder for a user, password, SMTP host and port, all kept as strings, plus a TLS flag,
 * read and written through plain getters and setters.
 */
package brivomex.util.sleekdetection;

public class SleekResponse {
    String user;
    String password;
    String smtp;
    String port;
    boolean tls;

    /**
     * Every string starts empty and TLS starts off, so getters return non-null values until a
     * setter stores null.
     */
    public SleekResponse() {
        user = "";
        password = "";
        smtp = "";
        port = "";
        tls = false;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmtp() {
        return smtp;
    }

    public void setSmtp(String smtp) {
        this.smtp = smtp;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isTls() {
        return tls;
    }

    public void setTls(boolean tls) {
        this.tls = tls;
    }

}
