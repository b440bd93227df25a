/*
 * Turns raw server strings into display text for transit items.
 */
package cknb.seosan.city.transit;

public class CleanCode {

    public String trans_null(String token){
        String blank_token ="등록 전";

        // null, an empty string or the literal text "null" all become the placeholder label.
        if(token == null || token.equals("") || token.equals("null")){
            return blank_token;
        }
        else{
            return  token;
        }
    }

    /**
     * Maps the status codes R, I, D, A and C to Korean labels; null and any other code pass
     * through unchanged.
     */
    public String trans_state(String state){
        if(state!=null){
            if(state.equals("R")){
                state = "운송대기";
            }
            else if(state.equals("I")){
                state = "운송중";
            }
            else if(state.equals("D")){
                state = "운송완료";
            }
            else if(state.equals("A")){
                state = "사고발생";
            }
            else if(state.equals("C")){
                state = "운송취소";
            }
        }
        return state;
    }
}
