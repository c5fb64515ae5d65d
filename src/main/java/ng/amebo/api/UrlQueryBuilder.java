/*
 * Builds a URL query string by UTF-8 encoding each name and value and joining the pairs with &;
 * for example, add("q","a b") then add("n","1") gives q=a+b&n=1.
 */
package ng.amebo.api;

import java.net.URLEncoder;

public class UrlQueryBuilder {
    private String query ="";


    public void add(String name, String value){
        if(!query.isEmpty()){
            query += "&";
        }
        appendEncoded(name, value);
    }

    private void appendEncoded(String name, String value){
        try {
            query += URLEncoder.encode(name, "UTF-8");
            query += "=";
            query += URLEncoder.encode(value, "UTF-8");
        }catch (Exception s){

        }
    }

    public String getQuery(){
        return query;
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
