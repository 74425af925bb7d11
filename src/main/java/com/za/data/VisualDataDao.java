/*
 * Looks up one record by app key, system, page class and view path, and saves records in two
 * variants.
 */
package com.za.data;

public interface VisualDataDao {
    VisualizationData queryVisualData(String appKey, String sys, String page_class_name, String view_path);

    void saveVisualData(VisualizationData visualizationData);

    void saveVisualData(VisualizationData visualizationData, boolean isAuthed);
}
