package com.fenvano.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Query body holding one conditions object. The subclass set here decides whether orderBy and
 * limit are sent; ConditionsOnly carries only compares.
 */
public class ConditionsRequestBody {

    @SerializedName("conditions")
    @Expose
    private Conditions conditions;

    /**
     * * Method to get conditions body
     * @return the conditions object
     */
    public Conditions getConditions() {
        return conditions;
    }

    /**
     * * Method to set conditions body
     * @param conditions set the conditions object
     */
    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }

    /**
     * @return a new child ConditionsOnly
     */
    public ConditionsOnly getConditionsOnlyInstance(){
        // The condition classes are inner, non-static classes and need an enclosing instance.
        // These factories supply that instance.
        return new ConditionsOnly();
    }

    /**
     * @return a new child ConditionsOrdersLimit
     */
    public ConditionsOrdersLimit getConditionsOrdersLimitInstance(){
        return new ConditionsOrdersLimit();
    }

    /**
     * general parent class representing the conditions object
     */
    public class Conditions {
        /*nothing parent case*/
    }

    /**
     * child class 1
     * representing the conditions like "compares"
     * and removing the order limit lines
     */
    public class ConditionsOnly extends Conditions {

        public ConditionsOnly() {}

        /**
         * The Java field is named condition but serialises as compares, the same key
         * ConditionsOrdersLimit uses.
         */
        @SerializedName("compares")
        @Expose
        private List<Condition> condition = new ArrayList<>();

        /**
         * add a new string compare (where) to the compares
         * @param key string key like value="key"
         * @param value string value value="value"
         * @param operation the comparison operation, as a string
         */
        public void addCondition(String key, String value, String operation){
            // The overload is chosen by the value type, so the value keeps its JSON type (string
            // or boolean).
            this.condition.add(new ConditionString(key,value,operation));
        }

        /**
         * add a new boolean compare (where) to the compares
         * @param key string key like value="key"
         * @param value boolean value value=true
         * @param operation the comparison operation, as a string
         */
        public void addCondition(String key, boolean value, String operation) {
            this.condition.add(new ConditionBoolean(key,value,operation));
        }
    }

    /**
     * child class 2
     * representing the conditions like "compares"
     * and the order limit lines
     *
     */
    public class ConditionsOrdersLimit extends Conditions {

        public ConditionsOrdersLimit(){}

        @SerializedName("compares")
        @Expose
        private List<Condition> conditions = new ArrayList<>();

        /**
         * Orders are sent in the order addOrder is called.
         */
        @SerializedName("orderBy")
        @Expose
        private List<Order> orders = new ArrayList<>();

        /**
         * limit is a primitive int. It defaults to 0 and is always present in the body, even if
         * setLimit is never called.
         */
        @SerializedName("limit")
        @Expose
        private int limit;

        //Manage the compares
        /**
         * add a new string compare (where) to the compares
         * @param key string key like key="key"
         * @param value string value key="value"
         * @param operation the comparison operation, as a string
         */
        public void addCondition(String key, String value, String operation) {
            this.conditions.add(new ConditionString(key,value,operation));
        }

        /**
         * add a new long compare (where) to the compares
         * @param key string key like key="key"
         * @param value long value key=100
         * @param operation the comparison operation, as a string
         */
        public void addCondition(String key, long value, String operation) {
            // Only ConditionsOrdersLimit accepts long values; ConditionsOnly takes string and
            // boolean instead.
            this.conditions.add(new ConditionLong(key,value,operation));
        }

        //Manage the orders lines
        /**
         * add a new order compare (orderBy) to the compares
         * @param key string key like orders value = "key"
         * @param order the sort direction, as a string
         */
        public void addOrder(String key, String order) {
            this.orders.add(new Order(key,order));
        }

        // Manage the size limit
        /**
         * limit the size of the output to a max number
         * @return the int limit
         */
        public int getLimit() {
            return limit;
        }

        /**
         * set the limit of the size of the output to a max number
         * @param limit the int limit
         */
        public void setLimit(int limit) {
            // No range check; zero or a negative limit is sent as given.
            this.limit = limit;
        }

    }

    /**
     * Empty base, so one compares list can hold string, boolean and long conditions.
     */
    public class Condition {
        /*nothing parent case*/
    }

    /**
     * Each variant serialises as key, value and operation; only the JSON type of value differs.
     */
    public class ConditionString extends Condition{

        @SerializedName("key")
        @Expose
        private String key;

        @SerializedName("value")
        @Expose
        private String value;

        @SerializedName("operation")
        @Expose
        private String operation;

        /**
         * Constructor
         */
        public ConditionString(String key, String value, String operation){
            this.key = key;
            this.value = value;
            this.operation = operation;
        }
    }

    public class ConditionBoolean extends Condition {
        @SerializedName("key")
        @Expose
        private String key;

        @SerializedName("value")
        @Expose
        private boolean value;

        @SerializedName("operation")
        @Expose
        private String operation;

        /**
         * Constructor
         */
        public ConditionBoolean(String key, boolean value, String operation){
            this.key = key;
            this.value = value;
            this.operation = operation;
        }
    }

    public class ConditionLong extends Condition {
        @SerializedName("key")
        @Expose
        private String key;

        @SerializedName("value")
        @Expose
        private long value;

        @SerializedName("operation")
        @Expose
        private String operation;

        /**
         * Constructor
         */
        public ConditionLong(String key, long value, String operation) {
            this.key = key;
            this.value = value;
            this.operation = operation;
        }
    }

    /**
     * One orderBy entry: the key to sort on and a direction string.
     */
    public class Order {

        @SerializedName("key")
        @Expose
        private String key;

        @SerializedName("order")
        @Expose
        private String order;

        /**
         * Constructor
         */
        public Order(String key, String order){
            this.key = key;
            this.order = order;
        }
    }

}
