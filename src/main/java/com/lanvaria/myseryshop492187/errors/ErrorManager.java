/*
 * Turns a RocketpinError into a DialogConfig that gives the title, message, buttons and follow-up
 * action for an error dialog. getErrorConfig splits on the code: below 1000 it is treated as an
 * HTTP status and handled by getHttpErrorConfig, otherwise as a local code handled by
 * getLocalErrorConfig. The HTTP path prefers text sent by the server, built by getErrorMessages
 * from the error's detail list, and falls back to fixed texts chosen by status. Most texts come
 * from DynamicsTexts by key; some are literal strings.
 */
package com.lanvaria.myseryshop492187.errors;

import android.content.Context;

import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.ErrorDetail;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;

public class ErrorManager {

    //codes below 1000 are HTTP errors, from 1000 on they are local errors

    //1001 -> no internet
    //1002 -> servidor lento o inaccesible
    //1003 -> no se pudo completar la acción por un error interno
    //1004 -> error en el servicio
    //1005 -> el perfil del usuario no tiene configurada una cuenta bancaria
    //1009 -> problema con la conexion con facebook
    //1010 -> vinculo facebook pendiente

    Context context;
    /**
     * The error being described; both the code split and getErrorMessages read this field.
     */
    RocketpinError rocketpinError;

    private DynamicsTexts dynamicsTexts;

    /**
     * DynamicsTexts is created once per manager and supplies keyed texts to both paths.
     */
    public ErrorManager(Context context, RocketpinError rocketpinError){
        this.rocketpinError = rocketpinError;
        this.context = context;
        dynamicsTexts = new DynamicsTexts(context);

    }

    
    /**
     * Example: a code of 404 takes the HTTP path and 1001 the local one.
     */
    public DialogConfig getErrorConfig(){
        if(rocketpinError.getCode()<1000){
             return getHttpErrorConfig(rocketpinError);
        }else{
            return getLocalErrorConfig(rocketpinError);
        }
    }

    private DialogConfig getHttpErrorConfig(RocketpinError myRocketpinError){
        DialogConfig myConfig = new DialogConfig(context);
        String detail="";

        // Any exception while reading the error, such as a detail whose message list is null, is
        // caught and leaves detail empty, which sends control to the status-based texts below.
        try{
            // Only the first detail's message list is checked; if it is empty, the top-level
            // detail is used even when later entries have messages.
            if((myRocketpinError.getErrors()==null) || (myRocketpinError.getErrors().isEmpty())) {
                //here when there are no error details
                detail = myRocketpinError.getDetail();
            }else if((myRocketpinError.getErrors().get(0)).getMessages().isEmpty()) {
                //here when there are error details but without messages
                detail = myRocketpinError.getDetail();
            }else {
                //here when there are errors
                detail = getErrorMessages();
            }
            String title = myRocketpinError.getTitle();
        }catch (Exception e){
           detail = "";
        }

        // Server text wins over every status code: an unauthorized error that carries a detail
        // string shows that string with NO_ACTION instead of the login prompt.
        if(detail.length()>0){
            // An empty server title is replaced by the "error" text.
            if(myRocketpinError.getTitle().length()>0)
                myConfig.setTitle(myRocketpinError.getTitle());
            else {
                myConfig.setTitle(dynamicsTexts.getText("error"));
            }
            myConfig.setMessage(detail);
            myConfig.setPositiveButton(false);
            myConfig.setNegativeButton(false);
            myConfig.setNeutralButton(true);
            myConfig.setActionType(Cons.NO_ACTION);
        }else{
            // The test is strictly greater than 500, so a 503 with no text gets the busy-servers
            // message and ACTION_CALL, while 500 itself goes to the switch.
            if(myRocketpinError.getCode()>500) {
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage("Nuestros servidores se encuentran ocupados, porfavor reintenta dentro de unos minutos o comunicate con soporte.");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.ACTION_CALL);
            }else {
                // Codes up to 500 with no server text map to fixed messages, and codes not listed
                // here get the general error text.
                switch (myRocketpinError.getCode()) {
                    case Cons.ERROR_REQUEST_TIME_OUT:
                        myConfig.setTitle(dynamicsTexts.getText("error"));
                        myConfig.setMessage("Se ha agotado el tiempo para conectar con el servidor");
                        myConfig.setPositiveButton(false);
                        myConfig.setNegativeButton(false);
                        myConfig.setNeutralButton(true);
                        myConfig.setActionType(Cons.NO_ACTION);
                        break;
                    case Cons.ERROR_UNAUTHORIZED:
                        myConfig.setTitle(dynamicsTexts.getText("error"));
                        myConfig.setMessage("No estás autorizado para realizar esta acción. Intenta iniciar sesión nuevamente");
                        myConfig.setPositiveButton(false);
                        myConfig.setNegativeButton(false);
                        myConfig.setNeutralButton(true);
                        myConfig.setActionType(Cons.ACTION_LOGIN);
                        break;
                    // detail is always empty on this path, so the dialog shows the server's title
                    // with an empty message.
                    case Cons.ERROR_INVALID_PARAMS:
                        myConfig.setTitle(rocketpinError.getTitle());
                        myConfig.setMessage(detail);
                        myConfig.setPositiveButton(false);
                        myConfig.setNegativeButton(false);
                        myConfig.setNeutralButton(true);
                        myConfig.setActionType(Cons.NO_ACTION);
                        break;
                    default:
                        myConfig.setTitle(dynamicsTexts.getText("error"));
                        myConfig.setMessage(dynamicsTexts.getText("error_general"));
                        myConfig.setPositiveButton(false);
                        myConfig.setNegativeButton(false);
                        myConfig.setNeutralButton(true);
                        myConfig.setActionType(Cons.NO_ACTION);
                        break;
                }
            }
        }
        return myConfig;
    }

    /**
     * Maps local codes, 1000 and up, to fixed dialogs. Every case sets all six fields, so nothing
     * depends on DialogConfig's defaults.
     */
    private DialogConfig getLocalErrorConfig(RocketpinError myRocketpinError){
        DialogConfig myConfig = new DialogConfig(context);

        switch(myRocketpinError.getCode()){
            // This is the only case that shows positive and negative buttons instead of the
            // neutral one, and it is paired with the Wi-Fi settings action.
            case Cons.ERROR_NO_INTERNET:
                myConfig.setTitle(dynamicsTexts.getText("error_connectionless"));
                myConfig.setMessage(dynamicsTexts.getText("error_no_internet"));
                myConfig.setPositiveButton(true);
                myConfig.setNegativeButton(true);
                myConfig.setNeutralButton(false);
                myConfig.setActionType(Cons.ACTION_WIFI_SETTINGS);
                break;
            case Cons.ERROR_TIMEOUT:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage(dynamicsTexts.getText("error_timeout"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_GENERAL:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage(dynamicsTexts.getText("error_general"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_SERVICE:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage(dynamicsTexts.getText("error_service"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            // This is the only case whose action sends the user to update the profile.
            case Cons.ERROR_BANK_PROFILE:
                myConfig.setTitle("Canjear");
                myConfig.setMessage(dynamicsTexts.getText("error_bank_profile"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.ACTION_UPDATE_PROFILE);
                break;
            case Cons.ERROR_LOGIN_SESSION:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage(dynamicsTexts.getText("error_login_session"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_CONECT_FACEBOOK:
                myConfig.setTitle(dynamicsTexts.getText("error_facebook"));
                myConfig.setMessage(dynamicsTexts.getText("error_conect_facebook"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_FACCEBOOK_EMAIL_MATCH:
                myConfig.setTitle("Sincronizacion de cuentas");
                myConfig.setMessage("Hemos detectado que el email ingresado ya se encuentra registrado, para vincular tu cuenta rocketpin actual con facebook autoriza desde el correo que se te ha enviado");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            // The message is fixed to a phone number already in use, and the action offers a call.
            case Cons.ERROR_UNPROCESSABLE_ENTITY:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage("No se puede procesar tu solicitud porque el número de teléfono ya está en uso.");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.ACTION_CALL);
                break;
            case Cons.ERROR_UPLOAD_IMAGES:
                myConfig.setTitle("Error");
                myConfig.setMessage("No se han podido subir todas las imágenes");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_FILE_NOT_FOUND:
                myConfig.setTitle("Error");
                myConfig.setMessage("No se ha encontrado el archivo");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            case Cons.ERROR_UPLOAD_IMAGE:
                myConfig.setTitle("Error");
                myConfig.setMessage("No se pudo cargar la imagen, favor intenta de nuevo");
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
            // Local codes not listed above get the same dialog as ERROR_GENERAL.
            default:
                myConfig.setTitle(dynamicsTexts.getText("error"));
                myConfig.setMessage(dynamicsTexts.getText("error_general"));
                myConfig.setPositiveButton(false);
                myConfig.setNegativeButton(false);
                myConfig.setNeutralButton(true);
                myConfig.setActionType(Cons.NO_ACTION);
                break;
        }
        return myConfig;
    }

    /**
     * Concatenates one line per message across all details, in list order, and returns an empty
     * string if no detail has messages.
     */
    private String getErrorMessages(){
        String detail ="";
        for(ErrorDetail erroDetail:rocketpinError.getErrors()){
            for(String message:erroDetail.getMessages()){
                // Example: key "email" with messages "taken" and "invalid" gives two lines, email:
                // taken and then email: invalid, each with a bold key and a closing br tag.
                detail = detail+"<b>"+erroDetail.getKey()+"</b>: "+message+"<br>";
            }
        }

        return detail;
    }
}
