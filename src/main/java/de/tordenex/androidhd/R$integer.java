package de.tordenex.androidhd;

/**
 * Ids of integer resources; Resources.getInteger(id) returns the value, not this constant.
 */
public final class R$integer
{
    public static final int abs__max_action_buttons = 2131296256;
    public static final int google_play_services_version = 2131296257;
    public static final int num_cols = 2131296258;
    public static final int text_header_max_lines = 2131296259;
    public static final int track_abstract_max_lines = 2131296260;
    
    public R$integer()
    {
    }
}
