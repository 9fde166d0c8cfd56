/*
 * Turns a failed Retrofit response into a RocketpinError by running the error body through
 * Retrofit's converter for that type. It then overwrites the code with the raw HTTP status, so
 * ErrorManager's below-1000 test treats the result as an HTTP error.
 */
package com.lanvaria.myseryshop492187.errors;

import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.Cons;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorUtils {
    public static RocketpinError parseError(Response<?> response, Retrofit retrofit) {
        Converter<ResponseBody, RocketpinError> converter =
                retrofit.responseBodyConverter(RocketpinError.class, new Annotation[0]);

        try{
            RocketpinError error = converter.convert(response.errorBody());
            error.setCode(response.raw().code());
            return error;
        } catch (Exception e) {
            ErrorLog.getInstance().display("ErrorUtils ",e);
            return new RocketpinError(Cons.ERROR_GENERAL);
        }
    }
}
