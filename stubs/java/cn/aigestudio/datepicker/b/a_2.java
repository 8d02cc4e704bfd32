package cn.aigestudio.datepicker.b;

/**
 * Stands in for AigeStudio DatePicker's selection-mode enum (served by no registry), under the
 * short name its callers use. The app's own Tool.DatePicker.DatePicker takes it in setMode.
 */
public enum a_2 {
    SINGLE
}
