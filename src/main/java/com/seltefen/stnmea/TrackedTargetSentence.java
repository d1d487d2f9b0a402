package com.seltefen.stnmea;

/**
 * Reads a sentence that has already been split into fields. Exactly six fields are expected. Speed
 * is stored in m/s, and -1 for course or speed means the value was not parsed.
 */
public class TrackedTargetSentence {

    private float course = -1;
    private float speed = -1;
    private String status = "";
    private boolean valid = false;
    private String speedUnit;
    private String referenceType = "";

    private final String[] fields;


    public TrackedTargetSentence(String[] fields) {
        this.fields = fields;
        // With any other field count, every value keeps its default: course and speed stay -1,
        // and status and referenceType stay "". Field 2 is the reference (R/T), field 5 the status (A/V).
        if (this.fields.length == 6) {
            try {

                this.referenceType = fields[2];
                // Only reference "R" goes on to parse course and speed. Any other reference leaves
                // both at -1.
                if (!referenceType.equals("R")) {
                    return;
                }

                this.course = Float.parseFloat(fields[1]);
                this.speed = Float.parseFloat(fields[3]);
                speedUnit = fields[4];
                if (speedUnit.equals("K")) {
                    // For example, 36 km/h becomes 10 m/s, 10 knots becomes about 5.14 m/s, and 10
                    // mph becomes about 4.47 m/s. Any other unit leaves the number unconverted.
                    speed = (float) (speed * (5.0 / 18.0)); //km/h to m/s
                } else if (speedUnit.equals("N")) {
                    speed = (float) (speed * 0.51444444444); //knots to m/s
                } else if (speedUnit.equals("S")) {
                    speed = (float) (speed * 0.44704); // miles per hour to m/s
                }
                // This keeps only the first character. An empty field throws here after course and
                // speed are already set, so those values are kept and status stays "".
                this.status = fields[5].substring(0, 1);

            } catch (Exception e) {
                // malformed fields: keep the values parsed so far
            }
        }
    }

    public float getCourse() {
        return course;
    }

    public String getStatus() {
        return status;
    }

    public float getSpeed() {
        return speed;
    }

    public String getReferenceType() {
        return referenceType;
    }
}
