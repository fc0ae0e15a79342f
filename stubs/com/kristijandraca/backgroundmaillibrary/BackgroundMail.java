// Stand-in for the BackgroundMail library, which no registry serves: it sends the mail off the main thread
// through JavaMail over SMTP, to the server that mail.smtp.host and mail.smtp.port name (default localhost:25).
package com.kristijandraca.backgroundmaillibrary;

import android.content.Context;
import android.util.Log;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class BackgroundMail {
    private String userName, password, mailTo, mailToCC, subject, body;

    public BackgroundMail(Context context) {
    }

    public void setGmailUserName(String userName) {
        this.userName = userName;
    }

    public void setGmailPassword(String password) {
        this.password = password;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public void setMailToCC(String mailToCC) {
        this.mailToCC = mailToCC;
    }

    public void setFormSubject(String subject) {
        this.subject = subject;
    }

    public void setFormBody(String body) {
        this.body = body;
    }

    /** Sends from the user name, logging in with it where the server asks; a failure is logged. */
    public void send(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
                    message.setFrom(new InternetAddress(userName));
                    message.setRecipients(Message.RecipientType.TO, mailTo);
                    message.setRecipients(Message.RecipientType.CC, mailToCC);
                    message.setSubject(subject);
                    message.setText(body);
                    Transport.send(message, userName, password);
                } catch (MessagingException e) {
                    Log.e("BackgroundMail", "The mail was not sent", e);
                }
            }
        }).start();
    }
}
