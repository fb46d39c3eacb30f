package com.brinonix.homesys.view.contextualsettings.store.bean;

import java.util.List;

/**
 * Answer to GET /store/api/v1/transactions: the remaining points of one type and the SMS sent /
 * voice calls made with them in the asked number of days.
 */
public class TransactionBean {
    private String points;
    private List<Transaction> transactions;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * One SMS or voice call: the phone number reached, the gateway that sent it and when.
     */
    public static class Transaction {
        private String phone_number;
        private String gateway_name;
        private String log_time;

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getGateway_name() {
            return gateway_name;
        }

        public void setGateway_name(String gateway_name) {
            this.gateway_name = gateway_name;
        }

        public String getLog_time() {
            return log_time;
        }

        public void setLog_time(String log_time) {
            this.log_time = log_time;
        }
    }
}
