/*
 * Builds a three-field JSON abuse report and sends it to the cloud with the signed-in user's
 * token; the callback gets the outcome. The caller chooses the JSON keys by passing ReportTag
 * values, and ReportType supplies the short code sent as the report type.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

public class ReportAbuseInteractor extends BaseInteractor {

    private Callback output;

    public ReportAbuseInteractor(Callback output) {
        super(output);
        this.output = output;
    }

    /**
     * The tags must hold at least three entries, and their order decides which key each value
     * gets. For example, REPORTED_USER, TYPE, REPORTED_OBJECT_ID with OFFENSIVE_IN_CHAT yields
     * reported_user, type "CH" and object_id.
     */
    public void reportAbuse(String reportedId, ReportType reportType, String objectId,
                            ReportTag... tag) {

        JsonObject jsonReport = new JsonObject();
        jsonReport.addProperty(tag[0].getCode(),reportedId);
        jsonReport.addProperty(tag[1].getCode(), reportType.getCode());
        jsonReport.addProperty(tag[2].getCode(), objectId);
        userRepo.getCloud().reportAbuse(getUser().getToken(), jsonReport, output);
    }

    public interface Callback extends BaseInteractor.Callback {
        void onReport();
    }

    public enum ReportTag {
        REPORTED_USER("reported_user"),
        TYPE("type"),
        REPORTED_OBJECT_ID("object_id");

        private String code;

        ReportTag(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum ReportType {
        INAPROPIATE_INTEREST("IT"),
        OFFENSIVE_IN_CHAT("CH"),
        OFFENSIVE_PROFILE_PICTURE("PI"),
        INAPROPIATE_NEWS("NW"),
        /**
         * Sends the same code as INAPROPIATE_NEWS.
         */
        INAPROPIATE_COMMENT("NW"),
        OFFENSIVE_PROFILE("PR"),
        UNKNOWN("UK");

        private String code;

        ReportType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
